/*
 * For each session, it calls showWarningTC when a user is signed in. It then binds the streaming
 * chat as presenter, with a null current user when no one is signed in.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import core.Session
import core.streaming.RoomService

class SessionBinder(
    private val rootView: View,
    private val roomService: RoomService
) : (NestedScope, Session) -> Unit {
    override fun invoke(nested: NestedScope, session: Session) {
        val user = session.userOrNull
        user?.let {
            rootView.showWarningTC(it)
        }
        rootView.bindStreamingChat(roomService, presenting = true, currentUser = user)
    }
}
