/*
 * On each session, binds streaming chat to the view with false as second argument, passing the
 * user of a Basic, Premium or Publisher session and null otherwise.
 */
package ui.streamingUI

import android.view.View
import common.NestedScope
import core.Session
import core.streaming.RoomService

class SessionChatBinder(private val view: View, private val roomService: RoomService) : (NestedScope, Session) -> Unit {
    override fun invoke(scope: NestedScope, session: Session) {
        view.bindStreamingChat(roomService, false, currentUser = when (session) {
            is Session.Basic -> session.user
            is Session.Premium -> session.user
            is Session.Publisher -> session.user
            else -> null
        })
    }
}
