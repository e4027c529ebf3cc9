package core

import common.Either

object RegisteredMsgFactory : (Either<ApiError, Session>) -> UserMsg.UserRegistered {

    /**
     * Wraps the registration result, Session or ApiError, without inspecting it.
     */
    override fun invoke(p1: Either<ApiError, Session>): UserMsg.UserRegistered = UserMsg.UserRegistered(p1)
}
