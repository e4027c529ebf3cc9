/*
 * Splits a URL string at "?" into a base and a map of query parameters, with no decoding.
 */
package common

import android.net.Uri

class URL {

    var base: String

    var params = mutableMapOf<String, String>()

    constructor(uri: Uri) : this(uri.toString())

    constructor(uri: String) {
        val split = uri.split("?")
        base = split[0]
        if (split.size > 1) {
            val bundles = split[1].split("&")
            for (extra in bundles) {
                // With limit 2, "a=b=c" gives key "a" and value "b=c"; a repeated key keeps its
                // last value.
                val key = extra.split("=", limit = 2)
                params[key[0]] = key[1]
            }
        }
    }
}
