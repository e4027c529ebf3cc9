/*
 * Describes an HTTP request as URL, headers and a method-specific subtype. performHttp maps each
 * subtype onto an OkHttp request.
 */
package common

import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.RequestBody

/**
 * The private constructor limits requests to the nested subtypes, so a when over them can be
 * exhaustive.
 */
sealed class Http private constructor(val url: HttpUrl, val headers: Headers) {
    class Post(url: HttpUrl, headers: Headers = Headers.headersOf(), val body: RequestBody) : Http(url, headers)
    class Put(url: HttpUrl, headers: Headers = Headers.headersOf(), val body: RequestBody) : Http(url, headers)
    class Get(url: HttpUrl, headers: Headers = Headers.headersOf()) : Http(url, headers)
    class Options(url: HttpUrl, headers: Headers = Headers.headersOf()) : Http(url, headers)
    /**
     * Unlike Post and Put, Delete may carry no body.
     */
    class Delete(url: HttpUrl, headers: Headers = Headers.headersOf(), val body: RequestBody? = null) :
        Http(url, headers)
}
