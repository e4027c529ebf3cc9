/*
 * Renders the state of the challenge suggestions. A failure shows a toast with the error message
 * and a close icon. A loaded list makes the title open the full challenge sheet and fills the
 * recycler with one chip per suggestion. Tapping a chip opens the submit sheet for that
 * suggestion's name in the current room. Any other state does nothing.
 */
package ui.streamingUI

import android.view.View
import android.widget.TextView

import com.google.android.material.chip.Chip
import com.konektr.android.R

import common.DataBundle
import common.NestedScope
import common.State
import common.getMessage
import common.showAs

import core.ApiError
import core.ChallengeSuggestion
import core.streaming.RoomService

import io.reactivex.subjects.PublishSubject

import ui.custom.ChallengeSuggestionsRecyclerView
import ui.dialog.BuyCreditsReason
import ui.homeUI.showCustomToast

internal class SuggestionsBinder(private val view: View, private val roomService: RoomService, private val rechargeCreditsReason: PublishSubject<BuyCreditsReason>) : (NestedScope, State<ApiError, DataBundle<List<ChallengeSuggestion>>>) -> Unit {
		override fun invoke(scope: NestedScope, suggestions: State<ApiError, DataBundle<List<ChallengeSuggestion>>>) {
				return when (suggestions) {
						is State.Failure -> {
								// The error text is resolved against the view's context, so the
								// toast uses localized resources.
								view.showCustomToast(suggestions.value.getMessage(view.context), R.drawable.ic_close_white_16dp)
						}
						is State.Value -> {
								val titleTV = view.findViewById<TextView>(R.id.challenge_suggestions_title_tv)
								// Tapping the title opens the full challenge list; a picked challenge goes to the submit sheet
								titleTV.setOnClickListener {
										view.createChallengesBottomSheet { item ->
												view.createChallengeSubmitBottomSheet(roomService.roomNumber, item.name) {
														// The lambda passed to the submit sheet emits a
														// manual recharge reason when the sheet calls it.
														rechargeCreditsReason.onNext(BuyCreditsReason.MANUAL)
												}.show()
										}.show()
								}
								val challengeSuggestionsRV = view.findViewById<ChallengeSuggestionsRecyclerView>(R.id.challenge_suggesstions_rv)
								// Each suggestion maps to one item built from the chip layout.
								challengeSuggestionsRV.show(suggestions.value.data.map { challengeSuggestion ->
										showAs(R.layout.item_challenge_chip) {
												findViewById<Chip>(R.id.suggestion_chip).apply {
														text = challengeSuggestion.name
												}
												// Here the receiver is the item view, so the whole
												// item, not just the chip, takes the click and opens
												// the submit sheet.
												setOnClickListener {
														createChallengeSubmitBottomSheet(roomService.roomNumber, challengeSuggestion.name) {
																rechargeCreditsReason.onNext(BuyCreditsReason.MANUAL)
														}.show()
												}
										}
								})
						}
						else -> Unit
				}
		}

}
