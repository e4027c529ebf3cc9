/*
 * Hosts the presenter's streaming screen for one room, identified by a Long passed in the start
 * intent. A RoomService built in onCreate is handed to the layout's onView. finish disposes that
 * service and stops the shared player. onResume restarts the presenter stream and reattaches its
 * renderer when the connection is not CONNECTED. Touches outside a focused text field drop focus
 * and hide the keyboard.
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

import common.extensions.contentView
import common.extensions.intentLong

import core.getState
import core.streaming.RoomService

import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer

import com.konektr.android.R

class StreamPresentActivity : AppCompatActivity() {
    lateinit var roomService:RoomService;
    companion object {
        /**
         * Stores room under ROOM_NUMBER, the key onCreate reads back.
         */
        fun start(context: Context, room:Long) {
            val intent = Intent(context, StreamPresentActivity::class.java)
            intent.putExtra("ROOM_NUMBER", room)
            intent.putExtra("ROOM_NUMBER", room)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The service must exist before contentView runs, since onView receives it; a missing
        // extra yields room -1.
        roomService = RoomService(this, getState(this), this.intentLong("ROOM_NUMBER", -1), true);
        this.contentView(R.layout.activity_stream_present) {
            this.onView(roomService)
        }
    }
    override fun finish() {
        // Disposes the service and stops the player from the global state before the activity
        // finishes.
        roomService.dispose();
        getState(this).player.stop()
        super.finish();
    }
    override fun onResume() {
        super.onResume()
        // Restart the stream if the presenter connection was lost while paused
        if(roomService.presenterRTC != null && roomService.presenterRTC?.connectivityState != PeerConnection.PeerConnectionState.CONNECTED){
            roomService.presenterRTC?.dispose();
            roomService.startStream();
            // The renderer is looked up again after the restart; if the layout has no such view,
            // nothing is injected.
            val present = findViewById<SurfaceViewRenderer>(R.id.present)
            if(present != null){
                roomService.presenterRTC?.injectView(present, false)
            }
        }
    }

    // Clears focus and hides the keyboard when touching outside the focused EditText
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // Only a touch whose point lies outside the field's visible rectangle clears
                // focus; taps inside keep editing.
                if (!outRect.contains(ev.x.toInt(), ev.y.toInt())) {
                    v.clearFocus()
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is always passed on, so the touch still reaches the views beneath.
        return super.dispatchTouchEvent(ev)
    }
}
