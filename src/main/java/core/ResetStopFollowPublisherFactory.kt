/*
 * Produces a ResetStopFollowPublisher message for the publisher id named in a
 * PublisherIsUnfollowed message.
 */
package core

class ResetStopFollowPublisherFactory(val m: PublisherMsg): () -> PublisherMsg.ResetStopFollowPublisher {
    override fun invoke(): PublisherMsg.ResetStopFollowPublisher =
        PublisherMsg.ResetStopFollowPublisher((m as PublisherMsg.PublisherIsUnfollowed).publisherId)
}
