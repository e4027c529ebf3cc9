/*
 * Hands a finished-call signaling message from whatever context ends the call to the call overview
 * screen, and fills that screen from it. The launcher turns the message into JSON and stores it in
 * the intent under INCOMING_MESSAGE. overviewCall later reads the same key and parses it back, so
 * the extra must be set before the screen binds. The view slides the card in, shows the duration
 * and the credit total, and switches the credit label between earned and spent by session type.
 */
package ui.callUI

import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.extensions.finish
import common.extensions.intentString
import common.State
import common.whenAttached
import core.Session
import core.getState
import core.gson
import signaling.SignalingMessageIn

/**
 * Intent extra key shared by the launcher, which writes it, and overviewCall, which reads it. Both
 * sides must use this constant.
 */
private const val INCOMING_MESSAGE = "INCOMING_SIGNAL_MESSAGE"

/**
 * Start activity with existing context
 * @param incomingMessage message from signalling with info about call
 */
fun Context.startCallOverviewActivity(incomingMessage: SignalingMessageIn.FinishCall) {
  Intent(this@startCallOverviewActivity, CallOverviewActivity::class.java)
    .apply {
      val gson = gson.toJson(incomingMessage)
      putExtra(INCOMING_MESSAGE, gson)
      // Starting an activity from a Context that is not an Activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    .also { incomingIntent ->
      startActivity(
        incomingIntent
          .apply {
            val gson = gson.toJson(incomingMessage)
            putExtra(INCOMING_MESSAGE, gson)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          }
      )
    }
}

internal fun View.overviewCall() {
  whenAttached {
    // Animating translationY to 0 moves the card back to its laid-out position from any offset set
    // beforehand.
    findViewById<CardView>(R.id.call_incoming_card)
      .animate()
      .translationY(0F)
      .apply {
        interpolator = AccelerateDecelerateInterpolator()
      }
      .start()
    val callData = gson.fromJson(
      intentString(INCOMING_MESSAGE), SignalingMessageIn.FinishCall::class.java
    )
    val callTime = callData.duration
    // formatElapsedTime takes seconds, so a duration of 125 shows as "02:05".
    findViewById<TextView>(R.id.call_overview_time_value).text = DateUtils.formatElapsedTime(
      callTime
    )
    // A null tip counts as zero, so cost 40 with tips 10 shows "50" and cost 40 with no tips shows
    // "40".
    findViewById<TextView>(R.id.call_overview_credit_value).text =
      (callData.cost + (callData.tips ?: 0L)).toString()
    findViewById<CardView>(R.id.call_overview_button).setOnClickListener {
      this@overviewCall.finish()
    }
    // The label reads earned for a Publisher session and spent for any other session value.
    bind(this@overviewCall.getState().session) {
      this@overviewCall.findViewById<TextView>(R.id.call_overview_credit_label).run {
        text = if (it is Session.Publisher) this@overviewCall.context.getString(R.string.global_earned).toUpperCase()
        else this@overviewCall.context.getString(R.string.global_spent).toUpperCase()
      }
    }
    bind(this@overviewCall.getState().callTariff) {
      if (it is State.Value) {
        it.value.data
      }
    }
  }
}
