/*
 * Builds image URLs for Glide that carry extra query parameters while caching under the bare base
 * URL. Both constructors append the parameters through a buildUrl helper before passing the result
 * to GlideUrl. They then keep the unmodified base URL as the cache key, so the same image with
 * different parameter values maps to one cache entry.
 */
package common

import com.bumptech.glide.load.model.GlideUrl

class GlideUrlWithQueryParameter : GlideUrl {

    var bakupCacheKey: String
        private set

    /**
     * Appends one key=value pair, e.g. base "/img.jpg?a=1" with key "t" and value "x" gives
     * "/img.jpg?a=1&t=x".
     */
    constructor(baseUrl: String, key: String, value: String) :
        super(buildUrl(baseUrl, key, value)) {
        bakupCacheKey = baseUrl
    }

    constructor(baseUrl: String, queryParams: Map<String, Any>) :
        super(buildUrl(baseUrl, queryParams)) {
        bakupCacheKey = baseUrl
    }

    /**
     * Parameters are excluded from the key, so requests that differ only in query values share the
     * cached image.
     */
    override fun getCacheKey(): String = bakupCacheKey

    override fun toString(): String {
        // Returns the parent's key, which is the full built URL with parameters, unlike
        // getCacheKey.
        return super.getCacheKey()
    }

    companion object {

        private fun buildUrl(
            baseUrl: String,
            key: String,
            value: String
        ): String {
            val urlBuilder = StringBuilder(baseUrl)
            // The separator depends on whether the URL already has a query: "&" if it does, "?"
            // otherwise.
            if (urlBuilder.toString().contains("?")) {
                urlBuilder.append("&")
            } else {
                urlBuilder.append("?")
            }
            urlBuilder.append(key).append("=").append(value)
            return urlBuilder.toString()
        }

        private fun buildUrl(
            baseUrl: String,
            queryParams: Map<String, Any>
        ): String {
            val urlBuilder = StringBuilder(baseUrl)
            for ((key, value) in queryParams) {
                // Rechecked on each pass, so the first pair on a bare URL gets "?" and every later
                // pair gets "&"; an empty map returns baseUrl unchanged.
                if (urlBuilder.toString().contains("?")) {
                    urlBuilder.append("&")
                } else {
                    urlBuilder.append("?")
                }
                urlBuilder.append(key)
                urlBuilder.append("=")
                urlBuilder.append(value)
            }
            return urlBuilder.toString()
        }
    }
}
