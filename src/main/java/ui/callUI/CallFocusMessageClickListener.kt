/*
 * Moves keyboard focus to the message input field inside the call view when the attached view is
 * tapped.
 */
package ui.callUI

import android.view.View
import android.widget.EditText
import com.konektr.android.R

class CallFocusMessageClickListener(private val callView: View): View.OnClickListener {

    override fun onClick(view: View) {
        callView.findViewById<EditText>(R.id.call_message_input_et).requestFocus()
    }
}
