/*
 * Shows or hides the challenge suggestions container based on the loaded suggestion list and the
 * room's invitation status. States without a value leave the visibility unchanged.
 */
package ui.streamingUI

import android.view.View
import android.widget.LinearLayout
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.ChallengeSuggestion
import core.streaming.streaming.messages.RoomUpdateData

class ChallengeSuggestionsBinder(private val view: View) : Function2<NestedScope, Pair<State<ApiError, DataBundle<List<ChallengeSuggestion>>>, RoomUpdateData>, Unit> {
    override fun invoke(bind: NestedScope, suggestionsAndRoom: Pair<State<ApiError, DataBundle<List<ChallengeSuggestion>>>, RoomUpdateData>) {
        val (suggestions, room) = suggestionsAndRoom
        when (suggestions) {
            is State.Value -> {
                // The container is visible only when there is at least one suggestion and the room
                // has no valid invitations; an empty list or valid invitations hide it.
                view.findViewById<LinearLayout>(R.id.challenge_suggestions_container).visibility =
                        if (suggestions.value.data.isEmpty() || room.hasValidInvitations) View.GONE else View.VISIBLE
            }
            else -> {}
        }
    }

}
