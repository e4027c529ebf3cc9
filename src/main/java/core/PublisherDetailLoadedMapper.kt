/*
 * Wraps a publisher detail result in PublisherDetailLoaded, reusing the id from the
 * LoadPublisherDetail message that requested it.
 */
package core

import common.Either

class PublisherDetailLoadedMapper(val m: PublisherMsg): (Either<ApiError, PublisherDetail>) -> Msg {
    override fun invoke(result: Either<ApiError, PublisherDetail>): Msg =
        PublisherMsg.PublisherDetailLoaded((m as PublisherMsg.LoadPublisherDetail).publisherId, result)
}
