/*
 * Each time an invitation list and a room bundle arrive together, it replaces the tip button's
 * click listener. The tips dialog then lists the room owner first, followed by the users of
 * accepted invitations. A credits reason from the dialog is pushed into the shared subject.
 */
package ui.streamingUI

import android.view.View
import android.widget.FrameLayout
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import core.RoomItem
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomInvitation
import core.streaming.streaming.messages.RoomInvitationStatus
import io.reactivex.subjects.PublishSubject
import ui.dialog.BuyCreditsReason
import ui.dialog.showTipsDialog

/**
 * Makes the tip button open the tips dialog for the room owner and the accepted invitees.
 */
class InvitationTipsBinder(private val hostView: View,
                           private val roomService: RoomService,
                           private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>
) : (NestedScope, Pair<List<RoomInvitation>, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(scope: NestedScope, t: Pair<List<RoomInvitation>, DataBundle<RoomItem>>) {
        val invitations = t.first
        val room = t.second.data
        // Setting the listener again on each emission means a click uses the latest pair.
        // Invitations with any status other than ACCEPTED are left out.
        hostView.findViewById<FrameLayout>(R.id.tip_stream).setOnClickListener {
            hostView.showTipsDialog(roomService.roomNumber,
                    users = listOf(room.owner) + invitations.filter { it.status == RoomInvitationStatus.ACCEPTED }.map { it.user }
            ) { reason -> rechargeCreditsReason.onNext(reason) }
        }
    }
}
