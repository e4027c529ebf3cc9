/*
 * Forwards any click to the chat input field under root by calling that field's performClick.
 */
package ui.streamingUI

import android.view.View
import android.widget.EditText

import com.konektr.android.R

class ChatInputClickListener(private val root: View) : View.OnClickListener {
    override fun onClick(view: View?) {
        root.findViewById<EditText>(R.id.chatInput)
            .performClick()
    }

}
