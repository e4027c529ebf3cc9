/*
 * Shows the not-enough-credit bottom sheet listing the loaded app products as credit items, with
 * purchase, cancel and recharge callbacks from this package.
 */
package ui.homeUI

import android.view.View
import common.DataBundle
import common.NestedScope
import core.AppProducts
import core.ProductType
import ui.callUI.initFewCreditsBottomSheet

class LiveCreditsSheet(
    private val view: View
) : (NestedScope, Pair<RechargeData, DataBundle<AppProducts>>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        rechargeAndProducts: Pair<RechargeData, DataBundle<AppProducts>>
    ) {
        // Only the products bundle is used; the recharge half of the pair is discarded.
        val (_, sheetData) = rechargeAndProducts
        view.initFewCreditsBottomSheet(
            "You do not have enough credit",
            "",
            "Continue",
            sheetData.data.appProducts,
            LiveBuyCreditsHandler(view),
            LiveCreditsCancelAction,
            ProductType.CREDIT,
            LiveCreditsRechargeAction
        ).show()
    }
}
