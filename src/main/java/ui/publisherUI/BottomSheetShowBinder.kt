/*
 * Shows the bottom sheet dialog paired with each trigger; the Unit half of the pair only signals
 * that the trigger fired.
 */
package ui.publisherUI

import com.google.android.material.bottomsheet.BottomSheetDialog
import common.NestedScope

internal object BottomSheetShowBinder : (NestedScope, Pair<Unit, BottomSheetDialog>) -> Unit {
    override fun invoke(nestScope: NestedScope, triggerDialog: Pair<Unit, BottomSheetDialog>) {
        val (_, bottomSheet) = triggerDialog
        bottomSheet.show()
    }
}
