/*
 * Zero-argument action that emits the MANUAL recharge reason, unlike the insufficient-credit
 * reasons emitted by the call and entry paths.
 */
package ui.streamingUI

import io.reactivex.subjects.PublishSubject
import ui.dialog.BuyCreditsReason

class RechargeManualAction(private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>) : Function0<Unit> {
    override fun invoke() {
        rechargeCreditsReason.onNext(BuyCreditsReason.MANUAL)
    }

}
