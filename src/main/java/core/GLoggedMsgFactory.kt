/*
 * Wraps a login result, either an ApiError or a Session, in a UserGLogged message.
 */
package core

import common.Either

object GLoggedMsgFactory : (Either<ApiError, Session>) -> UserMsg.UserGLogged {

    override fun invoke(p1: Either<ApiError, Session>): UserMsg.UserGLogged = UserMsg.UserGLogged(p1)
}
