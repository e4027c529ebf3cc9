/*
 * Drives the start screen's login and registration choices. Email login and registration open
 * their own activities, Google sign-in launches the Google sign-in intent, and Facebook login runs
 * through the SDK's LoginManager and a CallbackManager. startLoginRegister must run first, because
 * it creates the Facebook manager and the Google client that later clicks and activity results
 * depend on. Observed login states from getState decide whether to go to the home screen, show an
 * error snack or toggle the loading overlay. The top-level variables carry this shared setup
 * between the functions.
 */
package ui.sessionUI

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.cardview.widget.CardView

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookGraphResponseException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.firebase.iid.FirebaseInstanceId
import com.konektr.android.R

import common.State
import common.latestToPair
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.connectivityManager
import common.extensions.onClick
import common.extensions.snack
import common.extensions.string

import core.FCMToken
import core.PushNotificationsMsg
import core.Token
import core.UserMsg
import core.getState
import core.send

import ui.homeUI.startHomeActivityClearTasks

/**
 * Kept at top level so the activity-result binding can reach it; it stays null until initFacebook
 * runs, and the safe call then drops any results.
 */
private var facebookManager: CallbackManager? = null
/**
 * Reading this before initGoogle has run throws UninitializedPropertyAccessException, so
 * loginGmail relies on startLoginRegister having run.
 */
lateinit var signInClient: GoogleSignInClient
lateinit var signInOptions: GoogleSignInOptions
/**
 * Request code passed to startActivityForResult when launching the Google sign-in intent.
 */
internal const val RC_SIGN_IN = 1

fun View.startLoginRegisterActivity() {
    val intent = Intent(context, StartLoginRegister::class.java).apply {
        // The reduce ORs both flags together, so the activity opens in a fresh task with earlier
        // activities cleared.
        flags = listOf(
                Intent.FLAG_ACTIVITY_NEW_TASK,
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        ).reduce { left, right -> left or right }
    }
    context.startActivity(intent)
}

private fun logInFacebook(view: View) {
    // The outcome arrives later in the callback registered in initFacebook, not here.
    LoginManager.getInstance().logInWithReadPermissions(view.activity, listOf("public_profile", "email"))
}

fun View.startLoginRegister() {
    // Initialization happens before any click handler that needs facebookManager or signInClient
    // is attached.
    whenAttached {
        initFacebook(this@startLoginRegister)
        initGoogle(this@startLoginRegister)
        findViewById<CardView>(R.id.start_login_register_login_button).onClick {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        findViewById<CardView>(R.id.start_login_register_register_button).onClick {
            context.startActivity(Intent(context, RegistrationActivity::class.java))
        }

        // Forwards each activity result to the Facebook manager so its login callback can fire.
        bind(loginActivityResult) { result ->
            facebookManager?.onActivityResult(result.requestCode, result.resultCode, result.data)
        }

        // Gmail.

        findViewById<SignInButton>(R.id.google_button_real).onClick {
            loginGmail(this@startLoginRegister)
        }

        findViewById<CardView>(R.id.login_gmail_button_new).onClick {
            loginGmail(this@startLoginRegister)
        }

        // Only Value and Failure act; Loading and any other state are ignored here.
        bind(getState().gLogin) { s ->
            when (s) {
                is State.Value -> {
                    // Process push notifications.

                    FirebaseInstanceId.getInstance().instanceId
                            .addOnSuccessListener {
                                // The token update is sent before the subscription message, both
                                // after the instance ID fetch succeeds asynchronously.
                                send(PushNotificationsMsg.UpdateFCMToken(FCMToken(it.token, false)))
                                send(PushNotificationsMsg.SubscribePushNotifications)
                            }

                    // Start the home activity.

                    context.startHomeActivityClearTasks()
                    // Finishing after starting home keeps Back from returning to this screen.
                    activity.finish()
                }
                is State.Failure -> snack(string(R.string.login_failure))
                else -> {}
            }
        }

        // Facebook.

        bind(getState().fbLogin) { s ->
            when (s) {
                is State.Value -> {
                    // Process push notifications.

                    FirebaseInstanceId.getInstance().instanceId
                            .addOnSuccessListener {
                                // Same success sequence as the Google path, driven by fbLogin
                                // instead.
                                send(PushNotificationsMsg.UpdateFCMToken(FCMToken(it.token, false)))
                                send(PushNotificationsMsg.SubscribePushNotifications)
                            }

                    // Start the home activity.

                    context.startHomeActivityClearTasks()
                    activity.finish()
                }
                is State.Failure -> snack(string(R.string.login_failure))
                else -> {}
            }
        }

        // Loading.

        bind(latestToPair(getState().login, getState().fbLogin)) { (loginState, gLoginState) ->
            val loading = findViewById<FrameLayout>(R.id.login_loading_start)
            // The overlay shows while either login or fbLogin is Loading; the second pair value
            // holds fbLogin state despite its name.
            loading.beVisibleIf(loginState == State.Loading || gLoginState == State.Loading)
        }

        findViewById<CardView>(R.id.login_fb_button).onClick {
            logInFacebook(this@startLoginRegister)
        }
    }
}

private fun initGoogle(view: View) {
    // Besides the default sign-in, requests the email and an ID token for the client id stored in
    // R.string.server_client_id.
    signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestIdToken(view.context.getString(R.string.server_client_id))
            .build()

    signInClient = GoogleSignIn.getClient(view.activity, signInOptions)
}

private fun initFacebook(view: View) {
    FacebookSdk.sdkInitialize(view.activity)
    facebookManager = CallbackManager.Factory.create()

    LoginManager.getInstance().registerCallback(facebookManager, object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            // The completion callback ignores the Graph response and uses only the access token
            // from the login result.
            val request = GraphRequest.newMeRequest(result.accessToken) { _, _ ->
                val result1 = result.accessToken?.token?.let {
                    val t = Token(it)
                    // A stored "42" becomes 42, while an empty or non-numeric value becomes null.
                    val articleId = view.context.getSharedPreferences("Affiliate", Context.MODE_PRIVATE)
                            .getString("articleId", "")?.toIntOrNull()
                    view.send(UserMsg.FBLoginUser(t, articleId))
                    // Clearing synchronously right after sending means an articleId is attached to
                    // one Facebook login at most.
                    view.context.getSharedPreferences("Affiliate", Context.MODE_PRIVATE).edit().clear()
                            .commit()
                }

                // The let block yields commit's Boolean, so result1 is null only when the access
                // token or its string is null.
                if (result1 == null) {
                    view.snack(view.string(R.string.fb_login_failure))
                }
            }

            val parameters = Bundle()
            // These fields go to the Graph request, though the callback never reads the response.
            parameters.putString("fields", "id, first_name, last_name, email")
            request.parameters = parameters
            request.executeAsync()
        }

        // A cancelled login is silently ignored.
        override fun onCancel() {}

        override fun onError(error: FacebookException) {
            if (error is FacebookAuthorizationException) {
                // An authorization error with a cached token logs out, dropping that token without
                // showing a message.
                if (AccessToken.getCurrentAccessToken() != null) {
                    logoutFacebook()
                } else {
                    // Treats the device as online only if an active network exists and reports
                    // itself available.
                    val anyNetworkActive = view.activity.connectivityManager.run {
                        val connectedInterface = activeNetworkInfo
                        connectedInterface != null && connectedInterface.isAvailable
                    }

                    if (!anyNetworkActive) {
                        view.snack(view.string(R.string.connection_problem))
                    } else {
                        view.snack(error.message.toString())
                    }
                }
            } else if (error is FacebookGraphResponseException) {
                error.printStackTrace()
                view.snack(view.string(R.string.failed_load_data))
            } else {
                error.printStackTrace()
                view.snack(view.string(R.string.failed_load_data))
            }
        }
    })
}

private fun logoutFacebook() {
    // Logs out only when a current token exists.
    if (AccessToken.getCurrentAccessToken() != null) {
        LoginManager.getInstance().logOut()
    }
}

private fun loginGmail(view: View) {
    val signInIntent = signInClient.signInIntent
    // The sign-in result returns to the hosting activity under RC_SIGN_IN.
    view.activity.startActivityForResult(signInIntent, RC_SIGN_IN)
}
