/*
 * Ignores every tap; it is installed while a follow request is loading.
 */
package ui.homeUI

import android.view.View

internal class NoOpFollowClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // no-op
    }
}
