/*
 * Sets the visibility of the invitation views from a room update, a stream-started flag and the
 * session. Ownership means the update's user id, as a string, equals the signed-in user's id.
 */
package ui.streamingUI

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.google.android.material.button.MaterialButton
import com.konektr.android.R
import common.HorizontalListView
import common.NestedScope
import core.Session
import core.streaming.streaming.messages.RoomUpdateData
import kotlin.Triple

internal class PresenterInviteVisibilityBinder(
    private val onView: View
) : (NestedScope, Triple<RoomUpdateData, Boolean, Session>) -> Unit {
    override fun invoke(
        scope: NestedScope,
        data: Triple<RoomUpdateData, Boolean, Session>
    ) {
        val (update, streamStarted, session) = data
        // With no signed-in user the right side is null, so isOwner is false and both views are
        // hidden.
        val isOwner = update.userId.toString() == session.userOrNull?.id
        // The invited list shows only to the owner before the stream starts, while the invite
        // button shows to the owner at any time.
        onView.findViewById<HorizontalListView>(R.id.invited_presenters_rv).visibility =
            if (isOwner && !streamStarted) VISIBLE else GONE
        onView.findViewById<MaterialButton>(R.id.invite_presenter_iv).visibility =
            if (!isOwner) GONE else VISIBLE
    }
}
