/*
 * Full-screen translucent dialog that slides a card up over a fading backdrop. onCreate hides both
 * views, inflates layoutId into dialog_container, calls onAttach, and schedules the entry
 * animation 300 ms later on a Timer thread, handing it to runOnUi. Tapping the backdrop dismisses
 * only when dismissable is true. dismiss() animates the card back down and calls the base dismiss
 * in the animation's onFinish block, guarded by the dismissing flag.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import common.extensions.onFinish
import common.extensions.runOnUi
import com.konektr.android.R
import java.util.Timer
import java.util.TimerTask

class KonektrAlertDialog(
        private val ctx: Context,
        private val layoutId: Int,
        private val dismissable: Boolean = true,
        private val onAttach: (KonektrAlertDialog, View) -> Unit
) : Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {
    /**
     * Set by the first animated dismiss and never reset, so later dismiss() calls return early.
     */
    var dismissing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.base_dialog)

        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Full display height in pixels; moving the card this far down keeps it off screen until
        // the entry animation brings it to 0.
        val height = wm.defaultDisplay.height

        findViewById<View>(R.id.backdrop).alpha = 0f
        findViewById<CardView>(R.id.call_incoming_card).translationY = height.toFloat()

        val initTimer = Timer("initAnimation")
        initTimer.schedule(object : TimerTask() {
            override fun run() {
                // Cancels the timer after its single run so its thread does not stay alive.
                initTimer.cancel()
                context ?.runOnUi {
                    findViewById<View>(R.id.backdrop)
                            .animate()
                            .alpha(1f)
                            .start()
                    findViewById<CardView>(R.id.call_incoming_card)
                            .animate()
                            .translationY(0f)
                            .apply {
                                interpolator = AccelerateDecelerateInterpolator()
                            }
                            .start()
                }
            }

        }, 300)

        val layout = findViewById<FrameLayout>(R.id.dialog_container)

        val custom = layoutInflater.inflate(layoutId, layout)

        onAttach(this, custom)

        val backdrop = findViewById<View>(R.id.backdrop)
        backdrop.setOnClickListener {
            if (dismissable) dismiss()
        }
        // consume touches on the content so they don't reach the backdrop
        findViewById<FrameLayout>(R.id.dialog_container)
                .setOnTouchListener { _, _ -> true }
    }

    override fun dismiss() {
        if (!isShowing) return
        if (dismissing) return
        dismissing = true
        findViewById<View>(R.id.backdrop) ?.animate() ?.alpha(0f) ?.start()
        findViewById<CardView>(R.id.call_incoming_card)
                ?.animate()
                ?.translationY(findViewById<CardView>(R.id.call_incoming_card) ?.height ?.toFloat() ?: 0f)
                ?.apply {
                    interpolator = AccelerateDecelerateInterpolator()
                }
                ?.onFinish {
                    super.dismiss()
                }
                ?.start()
    }
}
