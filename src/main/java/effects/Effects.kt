/*
 * Turns an HTTP call's Either<HttpError, Response> into Either<ApiError, …>. The first runHttp
 * parses the body through a caller lambda, the second drops it for Unit, and runRawHttp keeps the
 * Response.
 */
package effects

import common.Either
import common.Http
import common.HttpError
import common.Json
import core.ApiError
import core.rawResponse
import core.response
import okhttp3.Response

/**
 * An ApiError from response is returned unchanged, so parseJson runs only when a Json value came
 * back.
 */
inline fun <V : Any> Http.runHttp(
    crossinline action: Http.() -> Either<HttpError, Response>,
    crossinline parseJson: Json.() -> Either<ApiError, V>
): Either<ApiError, V> =
    when (val result = response(action())) {
        is Either.Failure -> result
        is Either.Value -> result.value.parseJson()
    }

inline fun Http.runHttp(
    crossinline action: Http.() -> Either<HttpError, Response>
): Either<ApiError, Unit> =
    when (val result = response(action())) {
        is Either.Failure -> result
        is Either.Value -> Either.Value(Unit)
    }

inline fun Http.runRawHttp(
    crossinline action: Http.() -> Either<HttpError, Response>
): Either<ApiError, Response> =
    rawResponse(action())
