/*
 * Pauses the pager on detach, and does nothing while pager is null.
 */
package ui.homeUI

import common.Attached

internal object LiveDetachAction: ((Attached) -> Unit) {
    override fun invoke(whenDetached: Attached) {
        pager?.pause()
    }
}
