/*
 * Declares the publisher messages as one sealed subtype of Msg, so a when over PublisherMsg can be
 * checked for exhaustiveness. Most features come as a request message paired with a loaded message
 * whose result is an Either of ApiError or the payload. Per-publisher messages carry the UserId
 * they concern, and Reset messages carry only that id.
 */
package core

import common.Either

sealed class PublisherMsg : Msg() {
    // Publisher search messages
    data class LoadPublishers(val query: String?) : PublisherMsg()
    data class PublishersLoaded(val result: Either<ApiError, PublisherSearchResult>) : PublisherMsg()
    data class LoadMorePublishers(val query: String?) : PublisherMsg()
    data class MorePublishersLoaded(val result: Either<ApiError, PublisherSearchResult>) : PublisherMsg()

    // Publisher detail messages
    data class LoadPublisherDetail(val publisherId: UserId) : PublisherMsg()
    /**
     * Repeats publisherId beside the result so a reply can be told apart from replies for other
     * publishers.
     */
    data class PublisherDetailLoaded(
        val publisherId: UserId,
        val result: Either<ApiError, PublisherDetail>
    ) : PublisherMsg()

    // Publisher articles messages
    data class LoadPublisherArticles(val publisherId: UserId) : PublisherMsg()
    data class PublisherArticlesLoaded(
        val publisherId: UserId,
        val result: Either<ApiError, List<PublisherDetailArticle>>
    ) : PublisherMsg()
    data class LoadMorePublisherArticles(val publisherId: UserId) : PublisherMsg()
    data class PublisherArticlesMoreLoaded(
        val publisherId: UserId,
        val result: Either<ApiError, List<PublisherDetailArticle>>
    ) : PublisherMsg()
    data class ResetLoadMorePublisherArticles(val publisherId: UserId) : PublisherMsg()

    // Publisher follow messages
    data class StartFollowPublisher(val publisherId: UserId) : PublisherMsg()
    /**
     * Unit on the success side means success carries no data; only an ApiError holds information.
     */
    data class PublisherIsFollowed(val publisherId: UserId, val result: Either<ApiError, Unit>) : PublisherMsg()
    data class ResetStartFollowPublisher(val publisherId: UserId) : PublisherMsg()

    data class StopFollowPublisher(val publisherId: UserId) : PublisherMsg()
    data class PublisherIsUnfollowed(val publisherId: UserId, val result: Either<ApiError, Unit>) : PublisherMsg()
    data class ResetStopFollowPublisher(val publisherId: UserId) : PublisherMsg()

    data class Follow(val publisherId: UserId) : PublisherMsg()
    data class Unfollow(val publisherId: UserId) : PublisherMsg()

    // Block publisher messages
    data class BlockPublisher(val publisherId: UserId) : PublisherMsg()
    /**
     * Unlike the follow results, this carries no publisherId, so the result alone describes the
     * block outcome.
     */
    data class PublisherBlocked(val result: Either<ApiError, Unit>) : PublisherMsg()
    /**
     * An object, since resetting block state needs no arguments and every use shares one instance.
     */
    object ResetBlockPublisher : PublisherMsg()

    /**
     * gender defaults to Gender.ALL, so LoadPublisherCallList() equals
     * LoadPublisherCallList(Gender.ALL) under data class equality.
     */
    data class LoadPublisherCallList(val gender: Gender = Gender.ALL) : PublisherMsg()
    data class PublisherCallListLoaded(
        val result: Either<ApiError, List<PublisherCallItem>>
    ) : PublisherMsg()
    data class LoadMorePublisherCallList(val gender: Gender = Gender.ALL) : PublisherMsg()
    data class MorePublisherCallListLoaded(
        val result: Either<ApiError, List<PublisherCallItem>>
    ) : PublisherMsg()
}
