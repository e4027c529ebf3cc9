/*
 * Fills in the entry-fee dialog: it writes the fee text and wires the enter and cancel buttons to
 * their listeners. Both listeners get the same dialog, so either button closes it. Everything held
 * here except the anchor goes unchanged to EntryFeeEnterClickListener, and only the cancel
 * listener gets the anchor. JoinRequestHandler builds this binder for rooms that are not unlocked.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import core.RoomItem
import core.streaming.RoomService
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import kotlin.jvm.internal.Ref
import ui.dialog.BaseKonektrDialog
import ui.dialog.BuyCreditsReason

class EntryFeeDialogBinder(private val room: RoomItem,
                           private val credits: Int,
                           private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>,
                           private val roomService: RoomService,
                           private val affiliateReferenceId: Ref.ObjectRef<Long?>,
                           private val roomEnteredSubject: BehaviorSubject<Boolean>,
                           private val anchor: View) : Function2<BaseKonektrDialog, View, Unit> {
    override fun invoke(dialog: BaseKonektrDialog, dialogView: View) {
        val header = dialogView.findViewById<TextView>(R.id.entry_fee_desc)
        // An entryFee of 50 reads "... entry fee 50 credits ...".
        header.text = "Accept to be charged entry fee ${room.entryFee} credits for full livestream experience"
        with(dialogView.findViewById<AppCompatButton>(R.id.stream_enter)) {
            setOnClickListener(EntryFeeEnterClickListener(credits,
                    room,
                    rechargeCreditsReason,
                    roomService,
                    affiliateReferenceId,
                    roomEnteredSubject,
                    dialog))
        }
        with(dialogView.findViewById<AppCompatButton>(R.id.stream_cancel)) {
            setOnClickListener(EntryFeeCancelClickListener(dialog, anchor))
        }
    }


}
