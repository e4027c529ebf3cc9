/*
 * Handles publisher messages and builds the publisher requests they send. updatePublisher keeps
 * each request's State in AppState. That is either a single field (publishersSearchList,
 * blockPublisher, publisherCallList) or a map keyed by UserId (publisherDetails,
 * publishersArticles, startFollow, stopFollow), and it returns the IO whose result message comes
 * back to updatePublisher. GET requests go through getJson, while requestFollow, requestUnfollow
 * and requestBlock build their POSTs directly; all attach headers(token) and hand the parsed
 * Either to the caller's toMsg. Follow, Unfollow and both follow results pass through
 * withFollowed, which uses mapData to change one flag inside paged lists.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.Json
import common.State
import common.Update
import common.get
import common.io
import common.ios
import common.jsonBody
import common.load
import common.loadData
import common.loadDataFinished
import common.loadFinished
import common.loadMore
import common.loadMoreFinished
import common.map
import common.mapItems
import common.noIo
import common.nullLong
import common.nullString
import common.string
import effects.runHttp
import okhttp3.Response

/**
 * Searches and publisher call lists page by item count, a publisher's articles by the timestamp of
 * the last one. Follow and Unfollow set the cached flags at once and then send the request; its
 * result sets them to what the server did, and a success reloads the followed users and clears
 * the request state.
 */
fun AppState.updatePublisher(
    http: (Http) -> Either<HttpError, Response>,
    m: PublisherMsg
): Pair<AppState, IO<Msg>> = when (m) {
    is PublisherMsg.LoadPublishers -> withToken { token ->
        publishersSearchList.loadData(loader = getPublishers(http, m.query, 0, 20, token, PublishersLoadedMapper))
            .let { (s, io) -> copy(publishersSearchList = s) to io }
    }
    is PublisherMsg.PublishersLoaded -> copy(
        publishersSearchList = publishersSearchList.loadDataFinished(m.result, PublisherSearchPageFullCheck) { it.items.size.toLong() }
    ) to noIo
    is PublisherMsg.LoadMorePublishers -> withToken { token ->
        publishersSearchList.loadMore { getPublishers(http, m.query, it.offset, 20, token, PublisherMsg::MorePublishersLoaded) }
            .let { (s, io) -> copy(publishersSearchList = s) to io }
    }
    is PublisherMsg.MorePublishersLoaded -> copy(
        publishersSearchList = publishersSearchList.loadMoreFinished(
            m.result, PublisherSearchPageFullCheck, { it.items.size.toLong() }, { old, new -> new.copy(items = old.items + new.items) })
    ) to noIo
    is PublisherMsg.LoadPublisherDetail -> withToken { token ->
        (publisherDetails[m.publisherId] ?: State.Null).load(loader = getPublisherDetail(http, m.publisherId, token, PublisherDetailLoadedMapper(m)))
            .let { (s, io) -> copy(publisherDetails = publisherDetails + (m.publisherId to s)) to io }
    }
    is PublisherMsg.PublisherDetailLoaded -> copy(
        publisherDetails = publisherDetails + (m.publisherId to (publisherDetails[m.publisherId] ?: State.Null).loadFinished(m.result))
    ) to noIo
    is PublisherMsg.LoadPublisherArticles -> withToken { token ->
        (publishersArticles[m.publisherId] ?: State.Null)
            .loadData(loader = getPublisherArticles(http, m.publisherId, 0, 30, token, PublisherArticlesLoadedMapper(m)))
            .let { (s, io) -> copy(publishersArticles = publishersArticles + (m.publisherId to s)) to io }
    }
    is PublisherMsg.PublisherArticlesLoaded -> copy(
        publishersArticles = publishersArticles + (m.publisherId to (publishersArticles[m.publisherId] ?: State.Null)
            .loadDataFinished(m.result, PublisherArticlesPageFullCheck, PublisherArticlesNextTimestamp))
    ) to noIo
    is PublisherMsg.LoadMorePublisherArticles -> withToken { token ->
        (publishersArticles[m.publisherId] ?: State.Null).loadMore(PublisherArticlesMorePageLoader(http, m, token))
            .let { (s, io) -> copy(publishersArticles = publishersArticles + (m.publisherId to s)) to io }
    }
    is PublisherMsg.PublisherArticlesMoreLoaded -> copy(
        publishersArticles = publishersArticles + (m.publisherId to (publishersArticles[m.publisherId] ?: State.Null).loadMoreFinished(
            m.result, PublisherArticlesLoadMoreFullCheck, PublisherArticlesLoadMoreNextTimestamp, PublisherArticlesMerger))
    ) to noIo
    // Clears the load-more status, a failure shown or a load left running.
    is PublisherMsg.ResetLoadMorePublisherArticles -> copy(
        publishersArticles = publishersArticles + (m.publisherId to
            (publishersArticles[m.publisherId] ?: State.Null).map { it.copy(loadMore = Update.NotRunning) })
    ) to noIo
    is PublisherMsg.StartFollowPublisher -> withToken { token ->
        (startFollow[m.publisherId] ?: State.Null).load(AcceptAnyBundle, requestFollow(http, m.publisherId, token, PublisherFollowedMapper(m)))
            .let { (s, io) -> copy(startFollow = startFollow + (m.publisherId to s)) to io }
    }
    is PublisherMsg.PublisherIsFollowed -> withFollowed(m.publisherId, m.result is Either.Value).copy(
        startFollow = startFollow + (m.publisherId to (startFollow[m.publisherId] ?: State.Null).loadFinished(m.result))
    ) to if (m.result is Either.Value) ios { listOf(UserFollowersReloadFactory(), ResetStartFollowPublisherFactory(m)()) } else noIo
    is PublisherMsg.ResetStartFollowPublisher -> copy(startFollow = startFollow - m.publisherId) to noIo
    is PublisherMsg.StopFollowPublisher -> withToken { token ->
        (stopFollow[m.publisherId] ?: State.Null).load(AcceptAnyBundle, requestUnfollow(http, m.publisherId, token, PublisherUnfollowedMapper(m)))
            .let { (s, io) -> copy(stopFollow = stopFollow + (m.publisherId to s)) to io }
    }
    is PublisherMsg.PublisherIsUnfollowed -> withFollowed(m.publisherId, m.result !is Either.Value).copy(
        stopFollow = stopFollow + (m.publisherId to (stopFollow[m.publisherId] ?: State.Null).loadFinished(m.result))
    ) to if (m.result is Either.Value) ios { listOf(UserFollowersReloadFactory(), ResetStopFollowPublisherFactory(m)()) } else noIo
    is PublisherMsg.ResetStopFollowPublisher -> copy(stopFollow = stopFollow - m.publisherId) to noIo
    is PublisherMsg.Follow -> withFollowed(m.publisherId, true).updatePublisher(http, PublisherMsg.StartFollowPublisher(m.publisherId))
    is PublisherMsg.Unfollow -> withFollowed(m.publisherId, false).updatePublisher(http, PublisherMsg.StopFollowPublisher(m.publisherId))
    is PublisherMsg.BlockPublisher -> withToken { token ->
        blockPublisher.load(loader = requestBlock(http, m.publisherId, token, PublisherMsg::PublisherBlocked))
            .let { (s, io) -> copy(blockPublisher = s) to io }
    }
    is PublisherMsg.PublisherBlocked -> copy(blockPublisher = blockPublisher.loadFinished(m.result)) to noIo
    is PublisherMsg.ResetBlockPublisher -> copy(blockPublisher = State.Null) to noIo
    is PublisherMsg.LoadPublisherCallList -> withToken { token ->
        publisherCallList.loadData(loader = getPublisherCallList(http, m.gender, 0, PUBLISHERS_LIMIT, token, PublisherMsg::PublisherCallListLoaded))
            .let { (s, io) -> copy(publisherCallList = s) to io }
    }
    is PublisherMsg.PublisherCallListLoaded -> copy(
        publisherCallList = publisherCallList.loadDataFinished(m.result, { it.size == PUBLISHERS_LIMIT }) { it.size.toLong() }
    ) to noIo
    is PublisherMsg.LoadMorePublisherCallList -> withToken { token ->
        publisherCallList.loadMore { getPublisherCallList(http, m.gender, it.offset, PUBLISHERS_LIMIT, token, PublisherMsg::MorePublisherCallListLoaded) }
            .let { (s, io) -> copy(publisherCallList = s) to io }
    }
    is PublisherMsg.MorePublisherCallListLoaded -> copy(
        publisherCallList = publisherCallList.loadMoreFinished(m.result, { it.size == PUBLISHERS_LIMIT }, { it.size.toLong() }) { old, new -> old + new }
    ) to noIo
}

/**
 * Sets the follow flag of one user wherever a screen with a follow button reads it: the followed
 * users, the leaderboard, the publisher detail, the user profile and the owner of a room.
 */
private fun AppState.withFollowed(id: UserId, followed: Boolean): AppState = copy(
    userFollowing = userFollowing.mapData { list -> list.map { if (it.id == id) it.copy(isFollowed = followed) else it } },
    leaderboardList = leaderboardList.mapData { w ->
        w.copy(list = w.list.map { if (it.id.toString() == id.id) it.copy(isFollowed = followed) else it })
    },
    publisherDetails = publisherDetails.mapValues { (key, s) -> if (key == id) s.map { it.copy(data = it.data.copy(isFollowed = followed)) } else s },
    userProfiles = userProfiles.mapValues { (key, s) -> if (key == id) s.map { it.copy(data = it.data.copy(isFollowed = followed)) } else s },
    roomDetails = roomDetails.mapValues { (_, s) ->
        s.map { b -> if (b.data.owner.id.toString() == id.id) b.copy(data = b.data.copy(owner = b.data.owner.copy(isFollowing = followed))) else b }
    }
)

/**
 * Replaces the data inside a paged value's dataBundle with f of it, through State.map; the
 * data-class copies keep every other field of DataLoadMore and of its bundle, such as the
 * load-more status, as they were. withFollowed uses it to flip one item's flag in userFollowing
 * and leaderboardList without touching their paging.
 */
internal fun <A, V> State<A, DataLoadMore<V>>.mapData(f: (V) -> V): State<A, DataLoadMore<V>> =
    map { it.copy(dataBundle = it.dataBundle.copy(data = f(it.dataBundle.data))) }

/**
 * GET on an API path with the given query parameters (null ones left out); the parsed body goes
 * into the message.
 */
internal fun <V : Any> getJson(
    http: (Http) -> Either<HttpError, Response>,
    path: String,
    token: Token,
    toMsg: (Either<ApiError, V>) -> Msg,
    vararg query: Pair<String, Any?>,
    parser: Json.() -> Either<ApiError, V>
): IO<Msg> = io {
    // Starts from server(path) and adds each query pair whose value is not null, written with
    // toString and encoded by OkHttp's addQueryParameter. For example, getPublishers with query
    // null, offset 20 and limit 20 yields publisher?offset=20&limit=20, with no query parameter at
    // all.
    val url = server(path).newBuilder()
        .apply { query.forEach { (k, v) -> if (v != null) addQueryParameter(k, v.toString()) } }.build()
    // Runs the GET with the token's headers through runHttp and the given parser, and wraps the
    // resulting Either, the parsed value or an ApiError, in the caller's message.
    toMsg(Http.Get(url, headers(token)).runHttp(http, parser))
}

/**
 * Pages the publisher search by item count: LoadPublishers asks for offset 0 and limit 20, and the
 * count function given to loadDataFinished and loadMoreFinished is the number of items in the page
 * received.
 */
fun getPublishers(
    http: (Http) -> Either<HttpError, Response>, query: String?, offset: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, PublisherSearchResult>) -> Msg
) = getJson(http, "publisher", token, toMsg, "query" to query, "offset" to offset, "limit" to limit) {
    // The parser gets the query text too, with null turned into an empty string, while getJson
    // leaves a null query out of the URL.
    PublisherByNameParser(query.orEmpty())(this)
}

/**
 * Reads the publisher/{id} body with parsePublisherDetail; updatePublisher keeps the result under
 * the same UserId in publisherDetails, which withFollowed later edits.
 */
fun getPublisherDetail(http: (Http) -> Either<HttpError, Response>, id: UserId, token: Token, toMsg: (Either<ApiError, PublisherDetail>) -> Msg) =
    getJson(http, "publisher/${id.id}", token, toMsg) { parse { parsePublisherDetail(this) } }

/** Articles older than [before] (ms), newest first; 0 asks for the newest. */
fun getPublisherArticles(
    http: (Http) -> Either<HttpError, Response>, id: UserId, before: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, List<PublisherDetailArticle>>) -> Msg
) = getJson(http, "publisher/${id.id}/articles", token, toMsg, "before" to before, "limit" to limit) { parse { mapItems(PublisherArticlesParser) } }

/**
 * Pages the call list by offset: updatePublisher asks for PUBLISHERS_LIMIT items each time and
 * treats a page as full only when it holds exactly that many items. The count it keeps is the list
 * size, and gender goes into the query through its toString.
 */
fun getPublisherCallList(
    http: (Http) -> Either<HttpError, Response>, gender: Gender, offset: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, List<PublisherCallItem>>) -> Msg
) = getJson(http, "publisher/call-list", token, toMsg, "gender" to gender, "offset" to offset, "limit" to limit) {
    // Maps every item of the body with PublisherCallItemParser inside parse, giving the list that
    // PublisherCallListLoaded and MorePublisherCallListLoaded receive; later pages are joined to
    // earlier ones with old + new.
    parse { mapItems(PublisherCallItemParser) }
}

/**
 * POSTs to publisher/{id}/follow with the FollowPublisherBodyBuilder body; the answer carries only
 * success or an ApiError. PublisherIsFollowed passes result is Either.Value to withFollowed, so a
 * failure turns the flag that Follow set to true back to false.
 */
fun requestFollow(http: (Http) -> Either<HttpError, Response>, id: UserId, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("publisher/${id.id}/follow"), headers(token), jsonBody(FollowPublisherBodyBuilder)).runHttp(http)) }

/**
 * Same shape as requestFollow, for publisher/{id}/unfollow. Here PublisherIsUnfollowed passes
 * result !is Either.Value, so a failure sets the flag back to true and a success keeps it false.
 */
fun requestUnfollow(http: (Http) -> Either<HttpError, Response>, id: UserId, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("publisher/${id.id}/unfollow"), headers(token), jsonBody(StopFollowPublisherBodyBuilder)).runHttp(http)) }

/**
 * POSTs an empty JSON object to publisher/{id}/block. There is one blockPublisher state for all
 * publishers, not a map by id, and ResetBlockPublisher sets it back to Null.
 */
fun requestBlock(http: (Http) -> Either<HttpError, Response>, id: UserId, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("publisher/${id.id}/block"), headers(token), jsonBody {}).runHttp(http)) }

/**
 * Maps each item with PublisherSearchItemParser and keeps the query in the PublisherSearchResult;
 * json.parse gives the Either<ApiError, PublisherSearchResult> shape that getJson parsers return.
 */
fun parsePublisherSearchItems(json: Json, query: String): Either<ApiError, PublisherSearchResult> =
    json.parse { PublisherSearchResult(json.mapItems(PublisherSearchItemParser), query) }

/**
 * Only id is read with the plain string reader; username, image, claps and callTariff use the
 * null-returning readers, so each may come back null. The id stays a string inside UserId.
 */
fun parsePublisherCallItem(json: Json) = PublisherCallItem(
    UserId(json["id"].string),
    json["username"].nullString,
    json["image"].nullString,
    json["claps"].nullLong,
    json["callTariff"].nullLong
)
