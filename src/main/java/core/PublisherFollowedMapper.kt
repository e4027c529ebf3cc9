/*
 * Turns a follow request outcome into PublisherIsFollowed, keyed by the id taken from
 * StartFollowPublisher.
 */
package core

import common.Either

class PublisherFollowedMapper(val m: PublisherMsg): (Either<ApiError, Unit>) -> Msg {
    override fun invoke(result: Either<ApiError, Unit>): Msg =
        PublisherMsg.PublisherIsFollowed((m as PublisherMsg.StartFollowPublisher).publisherId, result)
}
