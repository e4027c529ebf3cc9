/*
 * Maps a selected tab index to a user type on selectedUserTypeSubject: index 0 gives publisher,
 * and any other index gives user.
 */
package ui.leaderboardsUI

object UserTypeTabListener : (Int) -> Unit {
    
    override fun invoke(selected: Int) {
        if (selected == 0) {
            selectedUserTypeSubject.onNext(LeaderboardUserType.PUBLISHER)
        } else {
            selectedUserTypeSubject.onNext(LeaderboardUserType.USER)
        }
    }
}
