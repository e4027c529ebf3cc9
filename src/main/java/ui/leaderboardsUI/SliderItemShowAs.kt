/*
 * Change handler for slider items that ignores all changes.
 */
package ui.leaderboardsUI

import android.view.View

internal object SliderItemShowAs:(View, Any?, List<Any?>) -> Unit {
    override fun invoke(view: View, item: Any?, data: List<Any?>) {}
}
