/*
 * Simple message dialog with a title, message and confirm button, plus a Kotlin DSL builder.
 * onCreate animates the card to translationY 0. The text setters look up views with safe calls, so
 * they do nothing before the content view exists; DialogBuilder.build therefore calls create()
 * first, which runs onCreate, then applies only the values that were set.
 */
package ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.konektr.android.R

class KonektrDialog(private val ctx: Context) : Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.konektr_dialog)

        findViewById<CardView>(R.id.call_incoming_card)
                .animate()
                .translationY(0f)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                }
                .start()
    }

    fun setMessage(message: String) {
        findViewById<TextView>(R.id.call_overview_subtitle) ?.text = message
    }

    fun setTitle(message: String) {
        findViewById<TextView>(R.id.call_overview_title) ?.text = message
    }

    fun setButtonText(message: String) {
        findViewById<TextView>(R.id.konektr_dialog_ok_tv) ?.text = message
    }

    /**
     * Dismisses before running action; the button lookup has no safe call, so this needs the
     * content view from create() to be in place.
     */
    fun onConfirm(action: () -> Unit) {
        findViewById<CardView>(R.id.call_overview_button).setOnClickListener {
            dismiss()
            action()
        }
    }

    class DialogBuilder() {
        private var messageHolder: String? = null
        private var buttonHolder: String? = null
        private var titleHolder: String? = null
        private var onConfirmHolder: (() -> Unit)? = null

        /**
         * Runs the init block with the builder as receiver, e.g. DialogBuilder { title { "Hi" } }
         * stores titleHolder = "Hi".
         */
        constructor(init: DialogBuilder.() -> Unit): this() {
            init.invoke(this)
        }

        fun title(init: () -> String) {
            this.titleHolder = init.invoke()
        }

        fun message(init: () -> String) {
            this.messageHolder = init.invoke()
        }

        fun button(init: () -> String) {
            this.buttonHolder = init.invoke()
        }

        /**
         * Takes a lambda that returns the action: the outer lambda runs now and the returned one
         * is stored for the button.
         */
        fun onConfirm(init: () -> () -> Unit) {
            this.onConfirmHolder = init.invoke()
        }

        fun build(context: Context): KonektrDialog {
            return KonektrDialog(context).apply {
                create()
                titleHolder ?.let {
                    setTitle(it)
                }
                messageHolder ?.let {
                    setMessage(it)
                }
                buttonHolder ?.let {
                    setButtonText(it)
                }
                onConfirmHolder ?.let {
                    onConfirm(it)
                }
            }
        }
    }
}
