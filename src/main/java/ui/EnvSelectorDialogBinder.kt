/*
 * Binds the environment selector dialog's three buttons to the keys "beta", "demo" and "prod".
 * Each button passes its key to StartActivity.setEnv and then dismisses the dialog.
 */
package ui

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.konektr.android.R
import ui.dialog.BaseKonektrDialog

internal class EnvSelectorDialogBinder(
    private val activity: StartActivity
) : (BaseKonektrDialog, View) -> Unit {

    override fun invoke(dialog: BaseKonektrDialog, contentView: View) {

        contentView.findViewById<AppCompatButton>(R.id.btn_beta).setOnClickListener {
            // setEnv runs before dismiss, so the key has already been compared or saved by the
            // time the dialog closes.
            activity.setEnv("beta")
            dialog.dismiss()
        }

        contentView.findViewById<AppCompatButton>(R.id.btn_demo).setOnClickListener {
            activity.setEnv("demo")
            dialog.dismiss()
        }

        contentView.findViewById<AppCompatButton>(R.id.btn_production).setOnClickListener {
            activity.setEnv("prod")
            dialog.dismiss()
        }
    }

}
