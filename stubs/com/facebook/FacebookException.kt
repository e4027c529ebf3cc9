// Stand-in for the Facebook SDK's base exception.
package com.facebook

open class FacebookException(message: String? = null) : RuntimeException(message)
