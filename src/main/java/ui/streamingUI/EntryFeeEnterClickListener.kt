/*
 * Enter button of the entry-fee dialog. It compares the credit balance captured when the dialog
 * was built against the room's entry fee. It then either emits an ENTRY recharge reason, or joins
 * the room as a viewer and publishes true on roomEnteredSubject.
 */
package ui.streamingUI

import android.view.View
import core.RoomItem
import core.streaming.RoomService
import core.streaming.streaming.messages.JoinType
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.Ref
import ui.dialog.BaseKonektrDialog
import ui.dialog.BuyCreditsReason

class EntryFeeEnterClickListener(private val credits: Int,
                                 private val room: RoomItem,
                                 private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>,
                                 private val roomService: RoomService,
                                 private val affiliateReferenceId: Ref.ObjectRef<Long?>,
                                 private val roomEnteredSubject: BehaviorSubject<Boolean>,
                                 private val dialog: BaseKonektrDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        // An equal balance is enough: 50 credits with a fee of 50 joins, while 49 asks for a
        // recharge.
        if (credits < room.entryFee) {
            rechargeCreditsReason.onNext(BuyCreditsReason.UNSUFFICIENT.ENTRY)
        } else {
            roomService.joinRoom(JoinType.viewer, affiliateReferenceId.element)
            // Subscribers of roomEnteredSubject learn that the room was entered only after
            // joinRoom has been called.
            roomEnteredSubject.onNext(true)
        }
        // Runs on both branches, so the dialog closes whether the user joined or was sent to
        // recharge.
        dialog.dismiss()
    }

}
