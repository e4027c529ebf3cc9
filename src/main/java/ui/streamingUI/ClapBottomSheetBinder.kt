/*
 * Opens a clap bottom sheet when a room update contains an active challenge. The trigger value in
 * the pair is ignored; only the room data in its second half is read.
 */
package ui.streamingUI

import android.view.View

import common.NestedScope

import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

import kotlin.Pair
import kotlin.Unit

internal class ClapBottomSheetBinder(val view: View, val roomService: RoomService) : (NestedScope, Pair<Unit, RoomUpdateData>) -> Unit {
		override fun invoke(scope: NestedScope, pair: Pair<Unit, RoomUpdateData>) {
				val challenges = pair.second.challenges
				// Only the first active challenge is used, and a null list or a list with no
				// active entry opens nothing.
				var activeChallenge = challenges?.firstOrNull { challenge -> challenge.status == RoomChallengeStatus.ACTIVE }
				if (activeChallenge != null) view.createChallengeClapBottomSheet(roomService, activeChallenge).show()
		}
}
