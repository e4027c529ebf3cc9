/*
 * Click handler that builds and shows a challenge acceptance bottom sheet on the anchor view.
 */
package ui.streamingUI

import android.view.View

import core.streaming.Chat

internal class AcceptChallengeClickListener(
    private val anchor: View,
    private val chat: Chat,
) : View.OnClickListener {

    override fun onClick(view: View) {

        // Throws unless chat is a Chat.Challenge.
        anchor
            .createChallengeAcceptBottomSheet(
                (chat as Chat.Challenge).challenge,
                chat.viewerCount
            )
            .show()
    }

}
