/*
 * Handles entering a room once room and credit data arrive, and does nothing when the entered flag
 * is already true. It requests the publisher's details and stores a recent affiliate reference
 * from the "Affiliate" preferences into the shared holder. It then joins directly for unlocked
 * rooms, or shows the entry-fee dialog, which leaves joining to EntryFeeEnterClickListener. The
 * holder is written before either path, so both join with the same reference.
 */
package ui.streamingUI

import android.view.View
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.extensions.getPreferences
import core.PublisherMsg
import core.RoomItem
import core.UserId
import core.getPublisherReference
import core.send
import core.streaming.RoomService
import core.streaming.streaming.messages.JoinType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.Ref
import ui.dialog.BaseKonektrDialog
import ui.dialog.BuyCreditsReason

class JoinRequestHandler(private val view: View,
                         private val affiliateReferenceId: Ref.ObjectRef<Long?>,
                         private val roomService: RoomService,
                         private val roomEnteredSubject: BehaviorSubject<Boolean>,
                         private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>) : Function2<NestedScope, Pair<Pair<DataBundle<RoomItem>, DataBundle<Int>>, Boolean>, Unit> {
    override fun invoke(bind: NestedScope, bundlesAndEntered: Pair<Pair<DataBundle<RoomItem>, DataBundle<Int>>, Boolean>) {
        val (bundles, entered) = bundlesAndEntered
        val room = bundles.first.data
        val credits = bundles.second.data
        // Returns before the publisher-detail request and before the affiliate holder is touched,
        // so an already entered room changes nothing.
        if (entered) {
            return
        }
        view.send(PublisherMsg.LoadPublisherDetail(UserId(room.owner.id.toString())))
        val prefs = view.context.getPreferences("Affiliate")
        val affData = prefs.getPublisherReference(room.owner.id)
        // the affiliate reference only applies if it was accessed within the last 30 minutes
        affiliateReferenceId.element = if ((System.currentTimeMillis() - (
                        affData?.lastAccessTimestamp
                                ?: System.currentTimeMillis())) / 1000 / 60 < 30) affData?.refUserId else null
        if (room.unlocked) {
            roomService.joinRoom(JoinType.viewer, affiliateReferenceId.element)
            roomEnteredSubject.onNext(true)
        } else {
            // Passing view as the anchor lets the dialog's cancel button finish the screen.
            BaseKonektrDialog(view.context, R.layout.dialog_pay_entry_fee, false,
                    EntryFeeDialogBinder(room,
                    credits, rechargeCreditsReason, roomService, affiliateReferenceId,
                    roomEnteredSubject, view)).show()
        }
    }

}
