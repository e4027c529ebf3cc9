/*
 * Turns an unfollow request outcome into PublisherIsUnfollowed, keyed by the id taken from
 * StopFollowPublisher.
 */
package core

import common.Either

class PublisherUnfollowedMapper(val m: PublisherMsg): (Either<ApiError, Unit>) -> Msg {
    override fun invoke(result: Either<ApiError, Unit>): Msg =
        PublisherMsg.PublisherIsUnfollowed((m as PublisherMsg.StopFollowPublisher).publisherId, result)
}
