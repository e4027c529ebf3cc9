// Stand-in for Facebook's LoginManager. There is no Facebook login here: logInWithReadPermissions
// only marks a login as started, and nothing logs in unless a test completes that login through
// `LoginManager.getInstance().completeLogIn(token)`, which makes the token current and hands the
// registered callback a LoginResult with it.
package com.facebook.login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    @Volatile
    private var permissions: Collection<String>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        this.permissions = permissions
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    /** Test hook: completes the started login with the given token. */
    fun completeLogIn(token: String) {
        checkNotNull(permissions) { "No login was started" }
        permissions = null
        val accessToken = AccessToken(token)
        AccessToken.setCurrentAccessToken(accessToken)
        callback?.onSuccess(LoginResult(accessToken))
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
