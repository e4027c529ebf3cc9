/*
 * Shows the bottom sheet carried in the pair; the Unit half only marks that the event fired.
 */
package ui.callUI

import com.google.android.material.bottomsheet.BottomSheetDialog

import common.NestedScope

internal object ShowSheetOnBind : (NestedScope, Pair<Unit, BottomSheetDialog>) -> Unit {
    override fun invoke(nestedScope: NestedScope, pair: Pair<Unit, BottomSheetDialog>) {
        pair.second.show()
    }
}
