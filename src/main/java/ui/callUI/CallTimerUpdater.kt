/*
 * Recomputes the call's billing readout on each tick from the connected state's start time, the
 * current tariff and the tips received, then writes elapsed time, earned credits, remaining
 * credits and remaining time into the call view. userCredits is a shared ref that
 * CreditsTextUpdater may raise between ticks. isFreeCall is rewritten on every invocation, so
 * other holders of the ref see whether the free period is running. Non-beneficiary sides also
 * report their computed remaining credits through a CallMsg.
 */
package ui.callUI

import android.annotation.SuppressLint
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import call.CallDirection
import call.CallState

import com.konektr.android.R

import common.DataBundle
import common.NestedScope
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.log

import core.CallMsg
import core.Session
import core.send

import kotlin.jvm.internal.Ref

import signaling.SignalingMessageIn

internal class CallTimerUpdater(
    val userCredits: Ref.IntRef,
    val isFreeCall: Ref.BooleanRef,
    val callView: View,
    val isBeneficiary: Boolean
) : (NestedScope,
    Triple<Triple<CallState.Connected, Session, CallDirection>, DataBundle<Double>, List<SignalingMessageIn.Tip>>
) -> Unit {
    @SuppressLint("SetTextI18n")
    override fun invoke(
        nestedScope: NestedScope,
        updatedCreditsTariff: Triple<Triple<CallState.Connected, Session, CallDirection>, DataBundle<Double>, List<SignalingMessageIn.Tip>>
    ) {
        val connectedTime = updatedCreditsTariff.first.first
        val myDirection = updatedCreditsTariff.first.third
        val price = updatedCreditsTariff.second.data
        // Tips are added straight onto the earned total; an empty tips list leaves the sum at 0.
        var tipsSumm = 0
        updatedCreditsTariff.third.forEach {
            tipsSumm += it.creditsCount
        }
        log(price, "CallTarrif")
        // callTimeStamp is compared against wall-clock milliseconds, and integer division by 1000
        // truncates, so 59,999 ms counts as 59 seconds.
        val elapsedCallDurationInSeconds =
            ((System.currentTimeMillis() - connectedTime.callTimeStamp) / 1000)
        val earnedCredits =
            calculateRemainingCredits(true, elapsedCallDurationInSeconds, 0, price, myDirection) + tipsSumm
        // The remaining duration below divides the credits by the per-minute price, converts to
        // seconds and subtracts elapsed time. With 100 credits, a price of 20.0 and 30 s elapsed
        // that gives 300 - 30 = 270 s, or 360 s when the 90 free seconds apply.
        var calculatedCredits = calculateRemainingCredits(false, elapsedCallDurationInSeconds, userCredits.element, price, myDirection)
        // Calls not placed by a premium user to a publisher get 90 free seconds on top
        var calculatedDuration =
            if (myDirection != CallDirection.PremiumToPublisher) {
                (((userCredits.element / price) * 60) - elapsedCallDurationInSeconds) + 90.0
            } else {
                (((userCredits.element / price) * 60) - elapsedCallDurationInSeconds)
            }

        // The free window holds only while fewer than 90 whole seconds have passed; at 30 s
        // elapsed the bar shows 60 of 90 and the text reads "60 sec free".
        isFreeCall.element = (myDirection != CallDirection.PremiumToPublisher) && (elapsedCallDurationInSeconds < 90)
        if (isFreeCall.element) {
            callView.findViewById<ProgressBar>(R.id.progress_free_90).beVisible()
            callView.findViewById<ProgressBar>(R.id.progress_free_90).max = 90
            callView.findViewById<ProgressBar>(R.id.progress_free_90).progress = 90 - elapsedCallDurationInSeconds.toInt()
            callView.findViewById<TextView>(R.id.free_call_text).beVisible()
            callView.findViewById<TextView>(R.id.free_call_text).text = "${90 - elapsedCallDurationInSeconds.toInt()} sec free"
            if (callView.findViewById<ProgressBar>(R.id.progress_free_90).progress == 0){
                callView.findViewById<ProgressBar>(R.id.progress_free_90).beGone()
                callView.findViewById<TextView>(R.id.free_call_text).beGone()
                isFreeCall.element = false
            }
        }else{
            // Outside the free window both free-period widgets are hidden on every tick.
            callView.findViewById<ProgressBar>(R.id.progress_free_90).beGone()
            callView.findViewById<TextView>(R.id.free_call_text).beGone()
        }

        callView.findViewById<TextView>(R.id.earned_duration).text = "in ${convertSecondsToHMmSs(elapsedCallDurationInSeconds)}"
        callView.findViewById<TextView>(R.id.earned_credits_text).text =
            "${(earnedCredits)}"
        callView.findViewById<TextView>(R.id.left_sec_credits)
            .text = convertSecondsToHMmSs(calculatedDuration.toLong())
        callView.findViewById<TextView>(R.id.call_outgoing_duration)
            .text = convertSecondsToHMmSs(calculatedDuration.toLong())
        callView.findViewById<TextView>(R.id.call_outgoing_credits)
            .text = "${(calculatedCredits)}"
        callView.findViewById<TextView>(R.id.call_outgoing_duration)
            .text = convertSecondsToHMmSs(calculatedDuration.toLong())
        callView.findViewById<TextView>(R.id.left_remaining_credits).text =
            calculatedCredits.toString()

        // Beneficiaries only display the values, while the other side pushes its computed
        // remaining credits back through the view's message channel.
        if (!isBeneficiary) {
            callView.send(CallMsg.SetCalculatedCredits(calculatedCredits))
        }
    }
}
