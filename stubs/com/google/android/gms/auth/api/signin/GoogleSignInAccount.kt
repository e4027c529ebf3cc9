// Stand-in for Google Sign-In's account: the id token the backend verifies (see GoogleSignIn).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount(val idToken: String?)
