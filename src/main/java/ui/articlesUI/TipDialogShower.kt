/*
 * Shows the bottom sheet dialog carried in the pair's second slot; the Unit first slot is ignored.
 */
package ui.articlesUI

import com.google.android.material.bottomsheet.BottomSheetDialog
import common.NestedScope

internal object TipDialogShower : (NestedScope, Pair<Unit, BottomSheetDialog>) -> Unit {
    override fun invoke(scope: NestedScope, dialog: Pair<Unit, BottomSheetDialog>) {
        dialog.second.show()
    }
}
