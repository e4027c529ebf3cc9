/*
 * Resumes the pager on reattach, and does nothing while pager is null.
 */
package ui.homeUI

import common.Attached

internal object LiveReattachAction: ((Attached) -> Unit) {
    override fun invoke(whenReattached: Attached) {
        pager?.resume()
    }
}
