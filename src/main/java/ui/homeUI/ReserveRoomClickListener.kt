/*
 * On click, either starts a credit recharge for the room or pays its entry fee, and then closes
 * the dialog.
 */
package ui.homeUI

import android.view.View
import core.RoomItem
import core.RoomsMsg
import core.send
import ui.dialog.BaseKonektrDialog

class ReserveRoomClickListener(
    private val credits: Int,
    private val room: RoomItem,
    private val reserveView: View,
    private val dialog: BaseKonektrDialog
): View.OnClickListener {
    override fun onClick(p0: View) {
        // Credits equal to the fee are enough to pay; only a strict shortfall starts a recharge.
        if(credits < room.entryFee) {
            roomRechargeCredits.onNext(RechargeData(room))
        } else {
            reserveView.send(RoomsMsg.PayEntryFee(room.id))
        }

        dialog.dismiss()
    }
}
