// Stand-in for Facebook's access token: the token string, and the current token set by a completed
// login (LoginManager.completeLogIn) and cleared by logOut.
package com.facebook

class AccessToken(val token: String) {
    companion object {
        @Volatile
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(token: AccessToken?) {
            current = token
        }
    }
}
