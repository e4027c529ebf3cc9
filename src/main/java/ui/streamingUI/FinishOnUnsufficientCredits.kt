package ui.streamingUI

import android.view.View
import common.extensions.activity
import ui.dialog.BuyCreditsReason

/**
 * This class is responsible for finishing the activity if the user does not have sufficient credits to enter.
 *
 * @property reason The reason why the user may need to buy credits.
 * @property anchor The view used to access the activity.
 */
internal class FinishOnUnsufficientCredits(
    private val reason: BuyCreditsReason, private val anchor: View,
) : () -> Unit {

    /**
     * This function is invoked by the product bottom sheet.
     * If the reason is insufficient credits for entry, the activity is finished.
     */
    override fun invoke() {
        // Check if the reason is insufficient credits for entry.
        if (reason is BuyCreditsReason.UNSUFFICIENT.ENTRY) {
            // If so, finish the activity.
            anchor.activity?.finish()
        }
    }
}
