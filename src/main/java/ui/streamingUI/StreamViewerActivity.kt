/*
 * Hosts a viewer screen for one room. onCreate builds a RoomService from the ROOM_NUMBER extra and
 * hands it to onView inside the activity_stream_viewer layout, together with two PublishSubjects.
 * finish pushes a signal on the finish subject, then disposes the service and stops the shared
 * player. Every touch-down pushes a signal on the touch subject. start is the entry point that
 * packs the room number into the launching intent.
 */
package ui.streamingUI

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.konektr.android.R

import common.extensions.contentView
import common.extensions.intentLong
import common.webrtc.useSpeaker

import core.state
import core.streaming.RoomService

import io.reactivex.subjects.PublishSubject

import ui.callUI.showPaymentSuccessDialog

class StreamViewerActivity : AppCompatActivity() {

    private val onFinishSubject = PublishSubject.create<Unit>()

    private val onTouchSubject = PublishSubject.create<Unit>()

    lateinit var roomService: RoomService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing ROOM_NUMBER extra yields -1, which is passed to RoomService unchecked.
        roomService = RoomService(this, state, intentLong("ROOM_NUMBER", -1L), false)

        contentView(R.layout.activity_stream_viewer) {
            onView(roomService, onFinishSubject, onTouchSubject)
        }

    }

    /**
     * Only request code 10 with RESULT_OK shows the payment success dialog, with an empty
     * callback; any other result does nothing beyond the superclass call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A payment on the gate (request code 10) reloads the credits the screen shows; OK keeps the stream open.
        if (requestCode == 10 && resultCode == RESULT_OK) window.decorView.showPaymentSuccessDialog { }
    }

    override fun finish() {
        // Emits before dispose, so subscribers wired in onView get the finish signal while
        // roomService is still live.
        onFinishSubject.onNext(Unit)
        roomService.dispose()
        state.player.stop()
        super.finish()
        useSpeaker()
    }

    // Hides the keyboard when a touch lands outside the focused text field
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            // Fires on each ACTION_DOWN, whether or not an EditText holds focus.
            onTouchSubject.onNext(Unit)
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(ev.x.toInt(), ev.y.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object {

        /**
         * The room id stored here is what onCreate reads back under ROOM_NUMBER.
         */
        fun start(context: Context, room: Long) {

            val intent = Intent(context, StreamViewerActivity::class.java).apply {

                putExtra("ROOM_NUMBER", room)

            }

            intent.putExtra("ROOM_NUMBER", room)

            context.startActivity(intent)

        }

    }

}
