/*
 * Applies search messages to the app state and returns the next state with any side effect for the
 * content, article and user search lists. Each list works in pairs of messages. A Load message
 * builds a first-page request at offset 0 and hands it to loadData, and the matching Loaded
 * message folds its result in through loadDataFinished. A LoadMore message goes through loadMore,
 * and its MoreLoaded answer is merged by loadMoreFinished with a concat object. Every request is
 * built inside withToken, which supplies the token, and the three get functions share getJson with
 * offset and limit parameters.
 */
package core

import android.util.Log
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.Json
import common.bool
import common.either
import common.extensions.preferenceIntSetPut
import common.get
import common.int
import common.io
import common.loadData
import common.loadDataFinished
import common.loadMore
import common.loadMoreFinished
import common.mapItems
import common.noIo
import common.string
import okhttp3.Response

/**
 * The three search lists page by item count, 20 at a time. A toggled content category is stored
 * at once, in the preferences the app reads its selection from at start.
 */
fun AppState.updateSearch(
    http: (Http) -> Either<HttpError, Response>,
    m: SearchMsg,
    app: App
): Pair<AppState, IO<Msg>> = when (m) {
    is SearchMsg.UpdateSelectedCategoryIds -> {
        // Toggles membership in the set: with {1, 2}, category 3 gives {1, 2, 3} and category 2
        // gives {1}, so an id can never appear twice.
        val ids = if (m.categoryId in selectedContentCategoryIds) selectedContentCategoryIds - m.categoryId
        else selectedContentCategoryIds + m.categoryId
        // The new set goes into the state right away, before the save runs. The IO writes that
        // same set, so the stored and in-memory selections match once it succeeds; any exception
        // is captured by either and arrives as ContentCategoriesSaved.
        copy(selectedContentCategoryIds = ids) to
            io { SearchMsg.ContentCategoriesSaved(either { app.preferenceIntSetPut(CONTENT_CATEGORY_IDS, ids) }) }
    }
    // Nothing in the state depends on the save; a failure is only logged.
    is SearchMsg.ContentCategoriesSaved -> {
        // The failure's value is passed to Log.e as the throwable, so the stack trace is logged.
        if (m.result is Either.Failure) Log.e("ContentCategoriesSaved", "Selected categories not stored", m.result.value)
        // A successful save falls through here as well, with the state unchanged and no further
        // effect.
        this to noIo
    }
    is SearchMsg.LoadContentItemList -> withToken { token ->
        contentSearchList.loadData(loader = getSearchContent(http, m.categoryIds, 0, 20, token, m.gender, SearchMsg::ContentItemListLoaded))
            .let { (s, io) -> copy(contentSearchList = s) to io }
    }
    is SearchMsg.ContentItemListLoaded -> copy(
        contentSearchList = contentSearchList.loadDataFinished(m.result, ContentPageIsFull, ContentPageCount)
    ) to noIo
    is SearchMsg.LoadMoreContentItemList -> withToken { token ->
        contentSearchList.loadMore(LoadMoreContentItems(http, m, token)).let { (s, io) -> copy(contentSearchList = s) to io }
    }
    is SearchMsg.ContentItemListMoreLoaded -> copy(
        contentSearchList = contentSearchList.loadMoreFinished(m.result, ContentPageIsFullNext, ContentPageCountNext, ContentItemsConcat)
    ) to noIo
    is SearchMsg.LoadArticles -> withToken { token ->
        articleSearchList.loadData(loader = getSearchArticles(http, m.query, 0, 20, token, SearchMsg::ArticlesLoaded))
            .let { (s, io) -> copy(articleSearchList = s) to io }
    }
    is SearchMsg.ArticlesLoaded -> copy(
        articleSearchList = articleSearchList.loadDataFinished(m.result, ArticlePageIsFull, ArticlePageCount)
    ) to noIo
    is SearchMsg.LoadMoreArticles -> withToken { token ->
        articleSearchList.loadMore(LoadMoreArticleItems(http, m, token)).let { (s, io) -> copy(articleSearchList = s) to io }
    }
    is SearchMsg.MoreArticlesLoaded -> copy(
        articleSearchList = articleSearchList.loadMoreFinished(m.result, ArticlePageIsFullNext, ArticlePageCountNext, ArticleItemsConcat)
    ) to noIo
    is SearchMsg.LoadUsers -> withToken { token ->
        userSearchList.loadData(loader = getSearchUsers(http, m.query, 0, 20, token, SearchMsg::UsersLoaded))
            .let { (s, io) -> copy(userSearchList = s) to io }
    }
    is SearchMsg.UsersLoaded -> copy(
        userSearchList = userSearchList.loadDataFinished(m.result, UserPageIsFull, UserPageCount)
    ) to noIo
    is SearchMsg.LoadMoreUsers -> withToken { token ->
        userSearchList.loadMore(LoadMoreUserItems(http, m, token)).let { (s, io) -> copy(userSearchList = s) to io }
    }
    is SearchMsg.MoreUsersLoaded -> copy(
        userSearchList = userSearchList.loadMoreFinished(m.result, UserPageIsFullNext, UserPageCountNext, UserItemsConcat)
    ) to noIo
}

/**
 * Requests one page of content for the chosen categories, sent as one comma-joined parameter: {3,
 * 7} becomes "3,7". The gender, offset and limit go as separate parameters, and the answer is an
 * array mapped item by item into ContentSearchItem.
 */
fun getSearchContent(
    http: (Http) -> Either<HttpError, Response>, categoryIds: Set<Int>, offset: Long, limit: Int, token: Token, gender: Gender,
    toMsg: (Either<ApiError, List<ContentSearchItem>>) -> Msg
) = getJson(
    http, "search/content", token, toMsg,
    "categoryIds" to categoryIds.joinToString(","), "gender" to gender, "offset" to offset, "limit" to limit
) { parse { mapItems(ContentSearchItemMapper) } }

/**
 * Article search by free-text query, with the same offset and limit paging as the content search.
 */
fun getSearchArticles(
    http: (Http) -> Either<HttpError, Response>, query: String, offset: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, List<ArticelSearchItem>>) -> Msg
) = getJson(http, "search/articles", token, toMsg, "query" to query, "offset" to offset, "limit" to limit) {
    // Each element of the answer array becomes one item through ArticleSearchItemMapper.
    parse { mapItems(ArticleSearchItemMapper) }
}

/**
 * User search by free-text query, paged by offset and limit like the article search.
 */
fun getSearchUsers(
    http: (Http) -> Either<HttpError, Response>, query: String, offset: Long, limit: Int, token: Token,
    toMsg: (Either<ApiError, List<UserSearchItem>>) -> Msg
) = getJson(http, "search/users", token, toMsg, "query" to query, "offset" to offset, "limit" to limit) {
    // Each element of the answer array becomes one item through UserSearchItemMapper.
    parse { mapItems(UserSearchItemMapper) }
}

/**
 * Arguments are positional, so their order must match the ContentSearchItem constructor.
 * Gender.valueOf throws IllegalArgumentException when the string is not a Gender constant name.
 */
fun mapContentItem(json: Json) = ContentSearchItem(
    json["imageUrl"].string,
    json["order"].int,
    ArticleId(json["articleId"].string),
    json["title"].string,
    Gender.valueOf(json["gender"].string),
    json["premiumContentLocked"].bool
)
