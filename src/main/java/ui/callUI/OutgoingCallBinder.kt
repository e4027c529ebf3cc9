/*
 * Sets up the call screen once the session is known. It requests the video tariff and, for a
 * publisher, the current user's profile. It also fills in the credit counter and, on an outgoing
 * call, shows a warning dialog and possibly the free-call indicators. The Ref fields are shared
 * mutable holders that this binder reads or writes for other code.
 */
package ui.callUI

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.konektr.android.R
import common.NestedScope
import common.extensions.beVisible
import common.extensions.beVisibleIf
import common.extensions.intentBool
import core.CallMsg
import core.Session
import core.UserId
import core.UserMsg
import core.send
import kotlin.jvm.internal.Ref

class OutgoingCallBinder(
    private val callView: View,
    private val otherUserId: UserId,
    private val isBeneficiary: Boolean,
    private val userCredits: Ref.IntRef,
    private val isFreeCall: Ref.BooleanRef,
    private val warningDialog: Ref.ObjectRef<AlertDialog?>
) : (NestedScope, Session) -> Unit {

    override fun invoke(scope: NestedScope, it: Session) {
        // Any session that is not Session.Publisher takes the non-publisher branches below, which
        // also keeps the follow icon visible.
        val isPublisher = it is Session.Publisher
        callView.findViewById<ImageView>(R.id.call_avatar_following).beVisibleIf(!isPublisher)
        when (isPublisher) {
            true -> {
                // A publisher asks for the tariff of its own session user; anyone else asks for
                // the tariff of otherUserId.
                callView.send(CallMsg.LoadVideoCallTariff(UserId((it as Session.Publisher).user.id)))
            }
            else -> {
                callView.send(CallMsg.LoadVideoCallTariff(otherUserId))
            }
        }
        when (isPublisher) {
            true -> {
                callView.send(UserMsg.LoadCurrentUserProfile)
            }
            else -> Unit
        }
        // A non-beneficiary always sees "0"; a beneficiary sees the current value held in
        // userCredits.
        callView.findViewById<TextView>(R.id.call_outgoing_credits).text = when (isBeneficiary) {
            false -> "0"
            else -> userCredits.element.toString()
        }
        // This block runs only when the "extra_receiving" flag is false, or absent since it
        // defaults to false.
        when (callView.intentBool("extra_receiving", false)) {
            false -> {
                when (isBeneficiary) {
                    false -> {
                        // A non-beneficiary placing the call marks the call as free and shows the
                        // free-call progress bar and text.
                        isFreeCall.element = true
                        callView.findViewById<ProgressBar>(R.id.progress_free_90).beVisible()
                        callView.findViewById<TextView>(R.id.free_call_text).beVisible()
                        Log.d("Free Call", "free call publisher")
                    }
                    else -> Unit
                }
                // The dialog is kept in the shared ref so other code can reach it. It cannot be
                // cancelled by outside touches, only closed with OK. Its text depends on whether
                // the session is a publisher.
                warningDialog.element = AlertDialog.Builder(
                    callView.context
                )
                    .setMessage(
                        callView.context.getString(
                            when (isPublisher) {
                                true -> R.string.outgoing_call_publisher_warning
                                else -> R.string.outgoing_call_premium_warning
                            }
                        )
                    )
                    .setCancelable(false)
                    .setPositiveButton("OK") { c, _ ->
                        c.cancel()
                    }
                    .create()
                    .apply { show() }
            }
            else -> Unit
        }
    }
}
