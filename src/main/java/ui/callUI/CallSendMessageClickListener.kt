/*
 * Sends the typed call message on tap. The field is cleared before sending, and input that is
 * blank or only whitespace is neither sent nor cleared.
 */
package ui.callUI

import android.view.View
import android.widget.EditText
import com.konektr.android.R
import common.extensions.*
import core.state

class CallSendMessageClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        val text = callView.findViewById<EditText>(R.id.call_message_input_et).content

        if (!text.isBlank()) {
            callView.findViewById<EditText>(R.id.call_message_input_et).content = ""
            callView.state.callService.sendMessage(text)
        }
    }
}
