/*
 * Sends the tip amount chosen in a NumberPicker. The picker position is kept in a Ref.IntRef,
 * written by TipValueChangeListener when it is given the same ref, and used as an index into
 * tipValues, whose strings are parsed as credit counts. Too few credits emits on onPublisherCall;
 * enough credits sends SendTip, dismisses the dialog and shows a toast.
 */
package ui.articlesUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import core.UserId
import core.UserMsg
import core.send
import kotlin.jvm.internal.Ref
import ui.homeUI.currentCredits
import ui.homeUI.showCustomToast
import ui.onPublisherCall

class TipSendClickListener(
    private val tipValues: Array<String>,
    private val currentTipValue: Ref.IntRef,
    private val inflate: View,
    private val publisherId: UserId,
    private val dialog: BottomSheetDialog,
    private val publisherName: String
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Example: tipValues ["5","10"] with element 1 gives 10; a non-numeric entry makes
        // parseInt throw NumberFormatException.
        if (currentCredits < Integer.parseInt(tipValues[currentTipValue.element])) {
            onPublisherCall.onNext(Unit)
        } else {
            inflate.send(
                UserMsg.SendTip(
                    Integer.parseInt(tipValues[currentTipValue.element]),
                    publisherId
                )
            )
            dialog.dismiss()
            inflate.showCustomToast(
                text = "You have sent " + tipValues[currentTipValue.element] + " credits to $publisherName",
                iconResource = R.drawable.ic_credits_icon_oval
            )
        }

    }
}
