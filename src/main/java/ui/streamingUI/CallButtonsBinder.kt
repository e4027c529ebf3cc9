/*
 * Shows or hides the call button and its tariff card together for a ready room, and may ask for
 * challenge suggestions.
 */
package ui.streamingUI

import android.view.View

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView

import com.konektr.android.R

import common.DataBundle
import common.NestedScope

import core.RoomItem
import core.RoomsMsg
import core.User
import core.UserType
import core.send

internal class CallButtonsBinder(val presenting: Boolean, val currentUser: User?, val root: View) :
    (NestedScope, DataBundle<RoomItem>) -> Unit {

    override fun invoke(service: NestedScope, readyRoomDataBundle: DataBundle<RoomItem>) {
        val readyRoom = readyRoomDataBundle.data
        // The call option needs all four checks to pass. A presenter never sees it. A viewer in a
        // room with entryFee 500 doesn't see it either, because any non-zero fee hides it.
        val showCallOption =
            !presenting && !(readyRoom.entryFee != 0L
                    //don't allow direct call publishers
                    || currentUser?.userType == UserType.PUBLISHER
                    //show call option only if not invited
                    || readyRoom.hasValidInvitations)

            root.findViewById<AppCompatImageButton>(R.id.call)
            .visibility = if (showCallOption) View.VISIBLE else View.GONE
        root.findViewById<CardView>(R.id.callTariffWrapper)
            .visibility = if (showCallOption) View.VISIBLE else View.GONE
        // Unlike the call button, this request ignores entry fee and user type, and it is sent
        // again on every invocation.
        if (!presenting && !readyRoom.hasValidInvitations)
            root.send(RoomsMsg.LoadChallengeSuggestions)
    }
}
