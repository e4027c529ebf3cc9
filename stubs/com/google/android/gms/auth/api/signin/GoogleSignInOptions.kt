// Stand-in for Google Sign-In's options: whether the e-mail is asked for and the server client id
// the id token is requested for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions(val requestsEmail: Boolean = false, val serverClientId: String? = null) {
    class Builder(options: GoogleSignInOptions) {
        private var email = options.requestsEmail
        private var clientId = options.serverClientId

        fun requestEmail() = apply { email = true }

        fun requestIdToken(serverClientId: String) = apply { clientId = serverClientId }

        fun build() = GoogleSignInOptions(email, clientId)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
