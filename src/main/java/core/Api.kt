package core

import com.google.gson.JsonParser

import common.Either
import common.ElementNotParsed
import common.HttpError
import common.Json
import common.JsonNotParsed
import common.JsonRoot
import common.error
import common.value

import java.util.Locale

import okhttp3.Headers
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Response

/** API base url */
fun server(path: String): HttpUrl = (currentEnvironment.apiUrl + path).toHttpUrlOrNull()!!

/** API version */
const val API_VERSION = 20210331

/** Query param value for seller paid articles only */
const val FILTER_MY_PAID = 32

/** Query param value for articles from followed publishers only */
const val FILTER_FOLLOWING = 31

/** Query param value for all articles */
const val FILTER_ALL = 30

/** Query param value for article submitted to contest by user */
const val FILTER_CONTEST = 34

/** Limit on number of articles received in one portion from server */
const val ARTICLES_LIMIT = 30

/** Limit on number of publishers received in one portion from server */
const val PUBLISHERS_LIMIT = 10

/** Limit on number of categories received in one portion from server */
const val CATEGORIES_LIMIT = 100

/** Limit on number of leaders received in one portion from server */
const val LEADERBOARD_LIMIT = 10

/** Limit on number of users seller is following received in one portion from server */
const val FOLLOWING_LIMIT = 10

/** Limit on number of notifications received in one portion from server */
const val NOTIFICATIONS_LIMIT = 30

/** Limit on number of conversations received in one portion from server */
const val CONVERSATIONS_LIMIT = 10

/** Limit on number of messages received in one portion from server */
const val MESSAGE_LIMIT = 10

/** Turns a request result into parsed [Json]. HTTP failures become [ApiError.Http], an unreadable body becomes
 * [ApiError.Parsing]. See [ApiError] */
@PublishedApi internal fun response(response: Either<HttpError, Response>): Either<ApiError, Json> = when (response) {
    is Either.Failure -> Either.Failure(ApiError.Http(response.value))
    is Either.Value -> try {
        // A missing body makes !! throw, which the catch below turns into a Parsing error just
        // like malformed JSON.
        response.value.body!!.use { value(JsonRoot(JsonParser().parse(it.charStream()))) }
    } catch (e: Exception) {
        // The body text is not kept, so source stays empty; message falls back to empty when the
        // exception has none.
        error(ApiError.Parsing(e.message ?: "", ""))
    }
}

/** Like [response], but returns the raw [Response] value. */
@PublishedApi internal fun rawResponse(response: Either<HttpError, Response>): Either<ApiError, Response> = when (response) {
    is Either.Failure -> Either.Failure(ApiError.Http(response.value))
    is Either.Value -> try {
        // The body is left unread here, so reading and closing it falls to the caller.
        value(response.value)
    } catch (e: Exception) {
        error(ApiError.Parsing(e.message ?: "", ""))
    }
}

/** Wraps function to catch errors during parsing. */
@Suppress("UNCHECKED_CAST")
internal fun <T> Json.parse(action: () -> T): Either<ApiError, T> {
    val result: Either<JsonNotParsed, T> = try {
        value(action())
    } catch (e: ElementNotParsed) {
        // The Json text is kept as source; only non-ElementNotParsed exceptions get their class
        // prefixed to the message.
        error(JsonNotParsed(toString(), e.message ?: ""))
    } catch (e: Exception) {
        error(JsonNotParsed(toString(), "Parsing failed with ${e.javaClass}. ${e.message}"))
    }
    // A Value holds no error, so the unchecked cast only retypes the failure side.
    return when (result) {
        is Either.Failure -> Either.Failure(ApiError.Parsing(result.value.cause, result.value.json))
        is Either.Value -> result as Either<ApiError, T>
    }
}

/**
 * Language is read from the default locale on each call, e.g. "en"; a token value "abc" gives
 * "Authorization: Bearer abc" and "api-version: 20210331".
 */
fun headers(token: Token, language: String = Locale.getDefault().language): Headers {
    return emptyMap<String, String>().toHeaders().newBuilder().add("Authorization", "Bearer ${token.value}")
            .add("Language", language)
            .add("api-version", "$API_VERSION").build()
}
