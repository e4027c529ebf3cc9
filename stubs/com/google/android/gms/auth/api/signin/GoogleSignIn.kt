// Stand-in for Google Sign-In's entry point. No Google account service here: the sign-in intent
// comes back with no account (the task fails with ApiException) unless a test has set
// `GoogleSignIn.signedInAccount`; then the task gives that account, whose idToken reaches the app.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    /** Test hook: the account the next sign-in results give; null means the user cancelled. */
    @JvmStatic
    @Volatile
    var signedInAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions) = GoogleSignInClient(activity, options)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        signedInAccount?.let { Tasks.forResult(it) } ?: Tasks.forException(ApiException(ApiException.SIGN_IN_CANCELLED))
}
