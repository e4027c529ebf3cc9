/*
 * Wraps the login result, either an ApiError or a Session, in UserMsg.UserLogged.
 */
package core

import common.Either

internal object UserLoggedMsg : (Either<ApiError, Session>) -> UserMsg.UserLogged {
    override fun invoke(it: Either<ApiError, Session>): UserMsg.UserLogged {
        return UserMsg.UserLogged(it)
    }
}
