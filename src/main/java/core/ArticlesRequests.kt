/*
 * Builds the IO actions for article, meetup, category, claps, tariff and article-form requests.
 * Each function takes the http runner, a token and a toMsg lambda. Inside io it builds an Http
 * request for server(path) with headers(token), runs it through runHttp with a parser or a parse
 * lambda, and passes the resulting Either to toMsg. List answers are read with mapItems. The
 * purchase calls pass the current ArticleDetail on to their parser, so the answer can be applied
 * to it.
 */
package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.double
import common.get
import common.io
import common.jsonBody
import common.map
import common.mapItems
import effects.runHttp
import okhttp3.Response

// Requests of ArticlesMsg and ArticlesFormMsg. Nothing is sent until the returned IO runs; the
// outcome is wrapped by the caller's message lambda.

/**
 * categoryIds may hold the filter values FILTER_ALL, FILTER_FOLLOWING, FILTER_MY_PAID and
 * FILTER_CONTEST beside real category ids; they travel in the same list.
 */
fun getArticlesList(
    http: (Http) -> Either<HttpError, Response>,
    offset: Long,
    limit: Int,
    token: Token,
    categoryIds: Set<Int>,
    gender: Gender,
    toMsg: (Either<ApiError, List<ArticleItem>>) -> Msg
): IO<Msg> = io {
    // joinToString puts "&categoryIds=" in front and separates the values with commas. For
    // example, categoryIds {3, 7} with gender FEMALE and offset 0 gives
    // "articles?offset=0&limit=…&gender=FEMALE&categoryIds=3,7". The prefix is added even for an
    // empty set, which leaves a bare "&categoryIds=".
    toMsg(Http.Get(server("articles?offset=$offset&limit=$limit&gender=${gender.name}" + categoryIds.joinToString(",", "&categoryIds=")), headers(token))
        .runHttp(http) { parse { mapItems(ArticleItemParser) } })
}

/**
 * The user's own articles are paged by offset with no gender or category filter.
 */
fun getUserArticlesList(http: (Http) -> Either<HttpError, Response>, offset: Long, limit: Int, token: Token, toMsg: (Either<ApiError, List<ArticleItem>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("user/articles?offset=$offset&limit=$limit"), headers(token)).runHttp(http) { parse { mapItems(ArticleItemParser) } }) }

/**
 * No paging; the whole answer is read as one list of meetups.
 */
fun getOngoingMeetups(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, List<Meetup>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("meetups/ongoing"), headers(token)).runHttp(http) { parse { mapItems(MeetupItemParser) } }) }

/**
 * The detail is parsed by ArticleDetailParser and not by an inline lambda; createArticle uses the
 * same parser.
 */
fun getArticleDetail(http: (Http) -> Either<HttpError, Response>, articleId: ArticleId, token: Token, toMsg: (Either<ApiError, ArticleDetail>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("articles/${articleId.id}"), headers(token)).runHttp(http, ArticleDetailParser)) }

/**
 * Posts an empty JSON object. The article goes into the path by its id and also, whole, to
 * VideoPurchaseParser.
 */
fun buyArticleVideo(http: (Http) -> Either<HttpError, Response>, article: ArticleDetail, token: Token, toMsg: (Either<ApiError, ArticleDetail>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("articles/${article.articleId.id}/video/purchase"), headers(token), jsonBody { }).runHttp(http, VideoPurchaseParser(article))) }

/**
 * This matches the video purchase, except for the path and the parser, PremiumContentParser.
 */
fun buyArticleContent(http: (Http) -> Either<HttpError, Response>, article: ArticleDetail, token: Token, toMsg: (Either<ApiError, ArticleDetail>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("articles/${article.articleId.id}/content/purchase"), headers(token), jsonBody { }).runHttp(http, PremiumContentParser(article))) }

/**
 * Always asks for the first page, so only up to CATEGORIES_LIMIT categories are requested.
 */
fun getArticleCategories(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, List<ArticleCategory>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("categories?offset=0&limit=$CATEGORIES_LIMIT"), headers(token)).runHttp(http) { parse { mapItems(ArticleCategoryParser) } }) }

/**
 * The count of claps travels in the body as ClapsBody; the article is named only in the path.
 */
fun giveClaps(http: (Http) -> Either<HttpError, Response>, articleId: ArticleId, clapsCount: Int, token: Token, toMsg: (Either<ApiError, GiveClapsResponse>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("articles/${articleId.id}/claps"), headers(token), jsonBody(ClapsBody(clapsCount))).runHttp(http, ClapsResponseParser)) }

/** The answer is not read; a success yields the id of the deleted article. */
fun deleteArticle(http: (Http) -> Either<HttpError, Response>, articleId: ArticleId, token: Token, toMsg: (Either<ApiError, ArticleId>) -> Msg): IO<Msg> =
    io { toMsg(Http.Delete(server("articles/${articleId.id}"), headers(token)).runHttp(http).map { articleId }) }

/**
 * The body is ReportBodyEmpty, and ReportResultParser reduces a success to Unit.
 */
fun reportArticle(http: (Http) -> Either<HttpError, Response>, articleId: ArticleId, token: Token, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("articles/${articleId.id}/report"), headers(token), jsonBody(ReportBodyEmpty)).runHttp(http, ReportResultParser)) }

/**
 * The price is read as a Double; getCallTariff reads a user's tariff the same way.
 */
fun getPremiumTariff(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, Double>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("tariffs/premium"), headers(token)).runHttp(http) { parse { this["price"].double } }) }

/**
 * The draft is sent as ArticleFormBody, and the answer is parsed as a full ArticleDetail.
 */
fun createArticle(http: (Http) -> Either<HttpError, Response>, draft: ArticleFormDraft, token: Token, toMsg: (Either<ApiError, ArticleDetail>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("articles"), headers(token), jsonBody(ArticleFormBody(draft))).runHttp(http, ArticleDetailParser)) }

/**
 * Expects a draft of an existing article, because its articleId forms the path. The update is a
 * PUT with ArticleUpdateBody and is parsed by ArticleUpdateParser.
 */
fun updateArticle(http: (Http) -> Either<HttpError, Response>, draft: ArticleFormDraft, token: Token, toMsg: (Either<ApiError, ArticleDetail>) -> Msg): IO<Msg> =
    io { toMsg(Http.Put(server("articles/${draft.articleId?.id}"), headers(token), jsonBody(ArticleUpdateBody(draft))).runHttp(http, ArticleUpdateParser)) }
