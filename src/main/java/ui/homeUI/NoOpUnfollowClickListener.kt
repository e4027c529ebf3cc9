/*
 * Ignores every tap; it is installed while an unfollow request is loading.
 */
package ui.homeUI

import android.view.View

internal class NoOpUnfollowClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        //no-op
    }
}
