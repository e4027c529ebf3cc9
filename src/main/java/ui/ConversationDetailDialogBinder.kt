/*
 * Shows the bottom-sheet dialog carried as the second element of the pair; the first element and
 * the scope are ignored.
 */
package ui

import com.google.android.material.bottomsheet.BottomSheetDialog

import common.NestedScope

import kotlin.Pair

internal object ConversationDetailDialogBinder : (NestedScope, Pair<Unit, BottomSheetDialog>) -> Unit {

  override fun invoke(p1: NestedScope, p2: Pair<Unit, BottomSheetDialog>) {
    val (_, dialog) = p2
    dialog.show()
  }
}
