/*
 * Produces a ResetStartFollowPublisher message for the publisher id named in a PublisherIsFollowed
 * message.
 */
package core

class ResetStartFollowPublisherFactory(val m: PublisherMsg): () -> PublisherMsg.ResetStartFollowPublisher {
    override fun invoke(): PublisherMsg.ResetStartFollowPublisher =
        PublisherMsg.ResetStartFollowPublisher((m as PublisherMsg.PublisherIsFollowed).publisherId)
}
