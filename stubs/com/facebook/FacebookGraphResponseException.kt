// Stand-in for the Facebook SDK's failed Graph response.
package com.facebook

class FacebookGraphResponseException(message: String? = null) : FacebookException(message)
