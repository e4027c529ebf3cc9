// Stand-in for the Facebook SDK's authorization failure.
package com.facebook

class FacebookAuthorizationException(message: String? = null) : FacebookException(message)
