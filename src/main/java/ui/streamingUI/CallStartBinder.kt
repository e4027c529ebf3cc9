/*
 * Decides whether the viewer can afford to call the publisher. With fewer credits than the
 * per-minute call tariff, it emits a CALL recharge reason. Otherwise it opens the call screen with
 * the publisher's identity and the current credit balance.
 */
package ui.streamingUI

import android.view.View
import common.DataBundle
import common.NestedScope
import common.State
import common.valueOrNull
import core.ApiError
import core.PublisherDetail
import io.reactivex.subjects.PublishSubject
import ui.callUI.startCallActivity
import ui.dialog.BuyCreditsReason

class CallStartBinder(private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>, private val view: View) : Function2<NestedScope, Triple<Unit, DataBundle<PublisherDetail>, State<ApiError, DataBundle<Int>>>, Unit> {
    override fun invoke(bind: NestedScope, publisherAndCredits: Triple<Unit, DataBundle<PublisherDetail>, State<ApiError, DataBundle<Int>>>) {
        val data = publisherAndCredits.second.data
        // When valueOrNull gives null, the balance counts as 0, so any positive tariff leads to
        // the recharge prompt.
        val credits = publisherAndCredits.third.valueOrNull?.data ?: 0
        // Credits 5 with tariff 10 asks for a recharge, while 10 with 10 starts the call; a null
        // tariff counts as 0, so any balance starts it.
        if (credits.toLong() < (data.callTariff ?: 0L)) {
            rechargeCreditsReason.onNext(BuyCreditsReason.UNSUFFICIENT.CALL)
        } else {
            view.startCallActivity(
                    data.id,
                    data.username,
                    data.userType,
                    data.image,
                    credits)
        }
    }

}
