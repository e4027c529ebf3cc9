/*
 * Handles a tap on one fixed tip amount, tipOptions[index], in the tip bottom sheet. If the shared
 * currentCredits is below that amount, it only emits on onPublisherCall. Otherwise it sends a
 * SendTip message for the publisher, closes the dialog and shows a toast naming the amount and
 * publisherName.
 */
package ui.articlesUI

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.extensions.getActivity
import core.UserId
import core.UserMsg
import core.send
import ui.homeUI.currentCredits
import ui.homeUI.showCustomToast
import ui.onPublisherCall

class TipOptionClickListener(
    private val tipOptions: Array<Int>,
    private val index: Int,
    private val inflate: View,
    private val publisherId: UserId,
    private val dialog: BottomSheetDialog,
    private val publisherName: String
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Example: with currentCredits 8 and an option of 10, 8 < 10, so no tip is sent; an equal
        // balance is enough to send.
        if (currentCredits < tipOptions[index]) {
            onPublisherCall.onNext(Unit)
        } else {
            inflate.send(UserMsg.SendTip(tipOptions[index], publisherId))
            dialog.dismiss()
            val inflater: LayoutInflater = LayoutInflater.from(inflate.getActivity() as Context)
            inflate.showCustomToast(
                text = "You have sent " + tipOptions[index] + " credits to $publisherName",
                iconResource = R.drawable.ic_credits_icon_oval
            )
        }

    }
}
