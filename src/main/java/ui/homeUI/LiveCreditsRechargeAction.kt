/*
 * Recharge callback: pushes a RechargeData built from null onto roomRechargeCredits.
 */
package ui.homeUI

val LiveCreditsRechargeAction =
    {
        roomRechargeCredits.onNext(RechargeData(null))
    }
