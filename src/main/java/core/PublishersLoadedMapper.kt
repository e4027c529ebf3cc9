/*
 * Wraps a publisher search result, either success or ApiError, in a PublishersLoaded message.
 */
package core

import common.Either

object PublishersLoadedMapper: (Either<ApiError, PublisherSearchResult>) -> Msg {
    override fun invoke(result: Either<ApiError, PublisherSearchResult>): Msg =
        PublisherMsg.PublishersLoaded(result)
}
