/*
 * Pairs the profile result with the held LoadUserProfile message's userId; any other message type
 * makes the cast throw.
 */
package core

import common.Either

internal class UserProfileLoadedMsg(private val msg: UserMsg) : (Either<ApiError, User>) -> Msg {
    override fun invoke(it: Either<ApiError, User>): Msg {
        return UserMsg.UserProfileLoaded((msg as UserMsg.LoadUserProfile).userId, it)
    }
}
