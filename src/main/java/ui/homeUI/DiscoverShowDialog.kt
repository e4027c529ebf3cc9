/*
 * Shows the bottom sheet dialog carried as the second element of the incoming pair; the Unit first
 * element carries no data.
 */
package ui.homeUI

import com.google.android.material.bottomsheet.BottomSheetDialog
import common.NestedScope

internal object DiscoverShowDialog : Function2<NestedScope, Pair<Unit, BottomSheetDialog>, Unit> {
    override fun invoke(
        bindNested: NestedScope,
        showBottom: Pair<Unit, BottomSheetDialog>
    ) {
        showBottom.second.show()
    }
}
