/*
 * Classifies URIs as remote or local and strips query strings.
 */
package common.extensions

import android.net.Uri

/**
 * The "http" prefix also matches "https".
 */
val Uri.isRemote: Boolean
    get() = toString().startsWith("http")

val Uri.isLocal: Boolean
    get() = !isRemote

fun String.getUriWithoutParameters(): String = split("?")[0]
