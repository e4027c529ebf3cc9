/*
 * Row click handler that pushes the user's id into enterUserRoomSubject only for STREAMING or IDLE
 * status; null or other statuses do nothing.
 */
package ui.leaderboardsUI

import android.view.View

import core.streaming.streaming.messages.PresenterStatus

class LoadUserEnterRoomClickListener(private val status: PresenterStatus?, private val user: LeaderboardUser) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (status == PresenterStatus.STREAMING || status == PresenterStatus.IDLE) {
            enterUserRoomSubject.onNext(user.id)
        }
    }
}
