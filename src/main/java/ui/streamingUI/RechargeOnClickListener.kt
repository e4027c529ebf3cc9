/*
 * Pushes a manual recharge reason into the shared subject on every click, so its subscribers can
 * react.
 */
package ui.streamingUI

import android.view.View

import io.reactivex.subjects.PublishSubject

import ui.dialog.BuyCreditsReason

internal class RechargeOnClickListener(private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>) : View.OnClickListener {
		override fun onClick(v: View) {
				rechargeCreditsReason.onNext(BuyCreditsReason.MANUAL)
		}
}
