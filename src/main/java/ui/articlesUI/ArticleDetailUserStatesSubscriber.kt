package ui.articlesUI

import android.view.View
import common.NestedScope
import core.RoomsMsg
import core.UserId
import core.send
import core.streaming.streaming.messages.UserStatesMessage
import core.streaming.streaming.send
import core.streamingSocketClient

class ArticleDetailUserStatesSubscriber(private val articleDetailView: View) :
    Function2<NestedScope, UserId, Unit> {
    /**
     * Each call sends two requests for the same author: a status query over the streaming socket
     * and a room lookup.
     */
    override fun invoke(scope: NestedScope, userId: UserId) {

        //Parse the author id to Long
        val authorId = userId.id.toLong()

        //Use the streamingSocket to fetch the author's status
        streamingSocketClient.send(UserStatesMessage(userIds = listOf(authorId)))
        // The room lookup uses the same Long id as the socket query.
        articleDetailView.send(RoomsMsg.GetUsersRoom(authorId))

    }
}
