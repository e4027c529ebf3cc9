package ui.streamingUI

import android.view.View
import common.NestedScope
import core.ProductType
import ui.callUI.createProductBottomSheet
import ui.dialog.BuyCreditsReason

/**
 * This class is used to show a recharge sheet to the user.
 *
 * @property anchor The view used to access the context.
 */
internal class ShowRechargeSheet(
    private val anchor: View,
) : (NestedScope, BuyCreditsReason) -> Unit {

    /**
     * This function is invoked when the user needs to buy credits.
     * It shows a bottom sheet for buying credits.
     *
     * @param reason The reason why the user needs to buy credits.
     */
    override fun invoke(scope: NestedScope, reason: BuyCreditsReason) {
        // Get the title and message for the bottom sheet based on the reason.
        val title: String
        val message: String
        // Every UNSUFFICIENT subtype, ENTRY included, gets the insufficient wording. Any other
        // reason gets the generic recharge title with an empty message.
        if (reason is BuyCreditsReason.UNSUFFICIENT) {
            // If the reason is insufficient, set the title and message accordingly.
            title = "Unsufficient credits"
            message = "Please, recharge your credit"
        } else {
            // If the reason is not insufficient, set the title and message accordingly.
            title = "Recharge your credits"
            message = ""
        }

        // Runs when the product sheet calls back. Only UNSUFFICIENT.ENTRY finishes the activity,
        // so other reasons leave the stream screen open.
        val finishOnUnsufficient = FinishOnUnsufficientCredits(reason, anchor)

        // Show the bottom sheet.
        anchor.createProductBottomSheet(
            title,
            message,
            ProductType.CREDIT,
        ) { finishOnUnsufficient() }.show()
    }

}
