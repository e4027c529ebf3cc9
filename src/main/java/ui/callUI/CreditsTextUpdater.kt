/*
 * Shows each credits response in the remaining-credits text. For non-beneficiaries it also raises
 * the shared userCredits ref that CallTimerUpdater reads.
 */
package ui.callUI

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import com.konektr.android.R

import common.DataBundle
import common.NestedScope

import kotlin.jvm.internal.Ref

internal class CreditsTextUpdater(
    val callView: View,
    val isBeneficiary: Boolean,
    val userCredits: Ref.IntRef
) : (NestedScope, DataBundle<Int>) -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke(nestedScope: NestedScope, creditsResponse: DataBundle<Int>) {
        callView.findViewById<TextView>(R.id.left_remaining_credits).text =
            creditsResponse.data.toString()
        // The ref is only ever raised here: with 50 stored, a response of 80 sets 80, while a
        // response of 30 leaves 50.
        if (!isBeneficiary && userCredits.element < creditsResponse.data) {
            userCredits.element = creditsResponse.data
        }
    }
}
