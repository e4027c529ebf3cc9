/*
 * Wraps a login result, either an ApiError or a Session, in a UserFBLogged message.
 */
package core

import common.Either

object FbLoggedMsgFactory : (Either<ApiError, Session>) -> UserMsg.UserFBLogged {

    override fun invoke(p1: Either<ApiError, Session>): UserMsg.UserFBLogged = UserMsg.UserFBLogged(p1)
}
