/*
 * Shows the credits bottom sheet paired with a trigger event. The Unit half only signals that the
 * event happened and is discarded.
 */
package ui.articlesUI

import com.google.android.material.bottomsheet.BottomSheetDialog
import common.NestedScope

object ArticleDetailShowBottomSheet : (NestedScope, Pair<Unit, BottomSheetDialog>) -> Unit {
    override fun invoke(scope: NestedScope, creditsBottomSheets: Pair<Unit, BottomSheetDialog>) {
        val (_, creditsBottomSheet) = creditsBottomSheets
        creditsBottomSheet.show()
    }
}
