/*
 * When invoked, sends a RejectChallenge message carrying the challenge id through the anchor view.
 */
package ui.streamingUI

import android.view.View

import core.RoomsMsg
import core.send
import core.streaming.Chat

internal class RejectChallengeAction(private val anchor: View, private val chat: Chat) : () -> Unit {

    override fun invoke() {
        anchor.send(RoomsMsg.RejectChallenge((chat as Chat.Challenge).challenge.id))
    }

}
