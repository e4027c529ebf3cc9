/*
 * Sends one user the given text, then a blank line, then the trimmed input field.
 */
package ui

import android.util.Log
import android.view.View
import android.widget.EditText
import com.konektr.android.R
import common.extensions.getString
import core.UserId

class SendTextHandler(private val view: View, private val userId: UserId): Function1<String, Unit> {
    override fun invoke(it: String) {
        Log.d("MESSAGE: ", it)
        val text = view.findViewById<EditText>(R.id.conversation_detail_text)
        // For example, "Hi" with field text "  there " sends "Hi", a blank line, then "there".
        view.sendMessage(userId, it + "\n\n" + text.getString().trim())
    }
}
