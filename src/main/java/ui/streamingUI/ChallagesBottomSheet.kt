/*
 * Builds a bottom sheet where the user either types a custom challenge or taps one of the room's
 * suggested challenges. Both paths end the same way: the caller's callback gets a ChallengeItem,
 * then the dialog is dismissed. Suggestions come from the shared state's roomChallengeSuggestions
 * and are bound inside whenAttached, so the list fills as values arrive. The dialog is returned
 * without being shown, set to open fully expanded.
 */
package ui.streamingUI

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.konektr.android.R
import common.BaseRecyclerListView
import common.State
import common.extensions.getActivity
import common.extensions.inflate
import common.showAs
import common.whenAttached
import core.ChallengeItem
import core.getState

fun View.createChallengesBottomSheet(onChallengeSelected: (ChallengeItem) -> Unit): BottomSheetDialog {
    val dialog = BottomSheetDialog(getActivity(), R.style.AppBottomSheetDialogTheme)
    val view = inflate(R.layout.dialog_challenges) {
        // Send the typed custom challenge when the end icon is tapped
        findViewById<TextInputLayout>(R.id.custom_challenge_til).setEndIconOnClickListener {
            // A null Editable falls back to an empty string, so the blank check below treats it as
            // no input.
            val text = (findViewById<TextInputEditText>(R.id.custom_challenge_et).text ?: "").toString()
            val isNotBlank = text.isNotBlank()
            if (isNotBlank) {
                // A typed challenge has no suggestion id, hence null; whitespace-only text does
                // nothing and the sheet stays open.
                onChallengeSelected(ChallengeItem(null, text))
                dialog.dismiss()
            }
        }

        // Fill the suggestions list while attached
        whenAttached {
            bind(this@inflate.getState().roomChallengeSuggestions) { state ->
                when (state) {
                    is State.Value -> {
                        val recyclerView = this@inflate.findViewById<BaseRecyclerListView>(R.id.challenges_rv)
                        // Each suggestion becomes one chip row, and any state other than Value
                        // leaves the list as it was.
                        val items = state.value.data.map { suggestion ->
                            showAs(R.layout.item_challenge_chip) {
                                val chip = findViewById<Chip>(R.id.suggestion_chip)
                                chip.text = suggestion.name
                                setOnClickListener {
                                    // Unlike the typed path, the suggestion's own id is passed
                                    // along with its name.
                                    onChallengeSelected(ChallengeItem(suggestion.id, suggestion.name))
                                    dialog.dismiss()
                                }
                            }
                        }
                        recyclerView.show(items)
                    }
                    else -> Unit
                }
            }
        }
    }
    dialog.setContentView(view)
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    return dialog
}
