/*
 * Sends a request to load more rooms through the clicked view.
 */
package ui.homeUI

import android.view.View
import core.RoomsMsg
import core.send

internal object LoadMoreRoomsAction: ((View) -> Unit) {
    override fun invoke(it: View) {
        it.send(RoomsMsg.LoadMoreAllRooms)
    }
}
