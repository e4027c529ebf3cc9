// Stand-in for Google Sign-In's client: its sign-in intent names an action no activity here answers;
// the result the activity receives is read through GoogleSignIn.getSignedInAccountFromIntent.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent

class GoogleSignInClient(private val activity: Activity, options: GoogleSignInOptions) {
    val signInIntent: Intent
        get() = Intent("signin.GOOGLE_SIGN_IN").setPackage(activity.packageName)
}
