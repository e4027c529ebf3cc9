/*
 * Non-dismissable bottom sheet showing a loading layout; it wraps onAttach so loading_desc gets
 * text first, then forwards the dialog and view to the caller's callback.
 */
package ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.konektr.android.R

class LoadingKonektrDialog(

        private val ctx: Context,
        private val text: String,
        private val onAttach: (BaseKonektrDialog, View) -> Unit

) : BaseKonektrDialog(
        ctx = ctx,
        layoutId = R.layout.loading_dialog,
        dismissable = false,
        onAttach = { dialog, customView ->

            customView.findViewById<TextView>(R.id.loading_desc).text = text

            onAttach(dialog, customView)
        }
)
