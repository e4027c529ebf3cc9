/*
 * Plays a challenge animation for each room update, looking only at the last challenge in the
 * list. An active one plays the start animation, and an ended, canceled or timed-out one plays the
 * end animation.
 */
package ui.streamingUI

import android.view.View

import common.NestedScope

import core.streaming.streaming.messages.RoomChallengeStatus
import core.streaming.streaming.messages.RoomUpdateData

internal class RoomChallengeBinder(private val view: View) : (NestedScope, RoomUpdateData) -> Unit {
		override fun invoke(scope: NestedScope, data: RoomUpdateData) {
				return Unit.let {
						val challenges = data.challenges
						// A null or empty list returns from invoke without playing anything.
						val challenge = challenges?.lastOrNull() ?: return
						when (challenge.status) {
								RoomChallengeStatus.ACTIVE -> {
										view.playNewChallengeAnimation(challenge)
								}
								RoomChallengeStatus.ENDED, RoomChallengeStatus.CANCELED, RoomChallengeStatus.TIMED_OUT -> {
										view.playEndChallengeAnimation(challenge)
								}
								else -> {
								}
						}
				}
		}

}
