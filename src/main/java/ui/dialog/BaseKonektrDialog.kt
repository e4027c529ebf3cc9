/*
 * Bottom-sheet dialog that places a caller-chosen layout inside a shared sheet. onCreate sets the
 * sheet layout, inflates layoutId into its dialog_container frame, applies dismissable, hands the
 * dialog and inflated view to onAttach, then opens the sheet fully expanded.
 */
package ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R

open class BaseKonektrDialog(
        private val ctx: Context,
        private val layoutId: Int,
        private val dismissable: Boolean = true,
        private val onAttach: (BaseKonektrDialog, View) -> Unit
) : BottomSheetDialog(ctx, R.style.AppBottomSheetDialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.konektr_bottom_sheet_dialog)

        val layout = findViewById<FrameLayout>(R.id.dialog_container)

        // inflate with a parent attaches the layout and returns that parent, so custom is the
        // container frame, not the inflated layout's root.
        val custom = layoutInflater.inflate(layoutId, layout)

        setCancelable(dismissable)

        onAttach(this, custom)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
}
