/*
 * Wraps a recovery result, either an ApiError or an Email, in a PasswordRecovered message.
 */
package core

import common.Either

object PasswordRecoveredFactory : (Either<ApiError, Email>) -> UserMsg.PasswordRecovered {

    override fun invoke(p1: Either<ApiError, Email>): UserMsg.PasswordRecovered = UserMsg.PasswordRecovered(p1)
}
