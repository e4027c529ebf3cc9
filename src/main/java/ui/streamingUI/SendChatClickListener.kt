/*
 * Sends the chat input's text through the room service, then clears the field.
 */
package ui.streamingUI

import android.view.View
import android.widget.EditText

import com.konektr.android.R

import core.streaming.RoomService

class SendChatClickListener(
    private val root: View,
    private val roomService: RoomService
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val text = root.findViewById<EditText>(R.id.chatInput).text.toString()
        // An empty field sends nothing and stays as it is. Whitespace-only text counts as
        // non-empty and is sent.
        if (text.isNotEmpty()) {
            roomService.sendChatMessage(text)
            root.findViewById<EditText>(R.id.chatInput).setText("")
        }
    }

}
