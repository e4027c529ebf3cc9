/*
 * Full-screen entry activity that plays a looping background video behind the login and register
 * layout and handles results from sign-in screens. The MediaPlayer is created in onCreate and
 * prepared each time the surface is created. The prepared listener sizes the surface and starts
 * playback, the surface-destroyed callback stops it, and onDestroy releases it. Google sign-in
 * results become a GLoginUser message passed to send. Other results are passed on through
 * loginActivityResult or shown as a snackbar. Back navigation is ignored while the login state is
 * Loading.
 */
package ui.sessionUI

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.konektr.android.R
import common.State
import common.extensions.contentView
import common.extensions.snack
import common.extensions.string
import core.Token
import core.UserMsg
import core.getState
import core.send
import kotlinx.android.synthetic.main.start_login_register.*

class StartLoginRegister : AppCompatActivity() {

    // Created in onCreate and released in onDestroy, so it is valid for the whole life of the
    // activity.
    lateinit var player: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        contentView(R.layout.start_login_register) { startLoginRegister() }

        player = MediaPlayer()
        if (Build.VERSION.SDK_INT >= 24) {
            // The file-descriptor overload of setDataSource needs API 24; use closes the
            // descriptor once the player has read it.
            resources.openRawResourceFd(R.raw.video_login_konektr).use { player.setDataSource(it) }
        } else {
            // Before API 24 the same raw resource is reached through an android.resource URI.
            player.setDataSource(this,
                    Uri.parse("android.resource://$packageName/raw/video_login_konektr"))
        }

        player.setOnPreparedListener {
            val videoWidth = player.videoWidth
            val videoHeight = player.videoHeight

            val w = window.decorView.width
            val layoutParams = start_login_register_surface_view.layoutParams
            layoutParams.width = w
            // Scales the height so the video keeps its aspect ratio at full width, for example
            // w=1080 with a 1920x1080 video gives 1080/1920*1080 = 607.
            layoutParams.height = (w / videoWidth.toFloat() * videoHeight).toInt()
            start_login_register_surface_view.layoutParams = layoutParams
            // Prepared can fire again after the surface is recreated, so playback starts only if
            // it is not already running.
            if (!player.isPlaying) {
                player.start()
            }
        }

        // Returning true marks the error as handled, and hiding the surface leaves the layout
        // without the video.
        player.setOnErrorListener { mp, what, extra ->
            start_login_register_surface_view.visibility = View.GONE
            true
        }

        player.isLooping = true

        start_login_register_surface_view.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stopping leaves the player in a state where the next surfaceCreated can call
                // prepareAsync again.
                player.stop()
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                // The display must be attached before preparing, or the video would decode without
                // a surface to draw on.
                player.setDisplay(start_login_register_surface_view.holder)

                player.prepareAsync()
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            // Requests other than RC_SIGN_IN go to the branch below; for a sign-in request, the
            // intent is read whatever the result code is.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        } else {
            when (resultCode) {
                RESULT_OK -> { //data available
                    loginActivityResult.onNext(ActivityResult(requestCode, resultCode, data))
                }
                RESULT_CANCELED -> {
                    // The snackbar needs the login_root view, which may be missing from the
                    // current layout.
                    if (findViewById<ConstraintLayout>(R.id.login_root) != null)
                        findViewById<ConstraintLayout>(R.id.login_root).snack(string(R.string.fb_login_canceled))
                }
            }
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in failed, and that case is handled in the
            // catch below.
            val account = completedTask.getResult(ApiException::class.java)!!

            send(UserMsg.GLoginUser(Token(account.idToken.toString()), 0))
        } catch (e: ApiException) {
            Log.e("ApiException", e.toString())

            Toast.makeText(this, "Google sign in failed:(", Toast.LENGTH_LONG).show()
        }
    }

    override fun onBackPressed() {
        // take(1) reads only the current login state, so the subscription ends after one value.
        getState(this).login.take(1).subscribe {
            if (it != State.Loading) super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        player.release()
    }
}
