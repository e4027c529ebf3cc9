/*
 * Full-screen activity shown while a registration waits for approval. onCreate passes its layout
 * and View::waitingForApproval to contentView. Back presses are swallowed, and the MediaPlayer
 * field is released in onDestroy before the superclass teardown runs.
 */
package ui

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView

class WaitingForApprovalActivity : AppCompatActivity() {

    val player = MediaPlayer()

    companion object {
        const val SESSION_KEY = "SESSION"

    }


    enum class SessionType {
        BASIC,
        PUBLISHER
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        contentView(R.layout.activity_waiting_for_approval, View::waitingForApproval)

    }

    override fun onBackPressed() {
        // Returning without calling super keeps the user on this screen.
        return
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }


}
