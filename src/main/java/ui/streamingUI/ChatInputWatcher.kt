/*
 * Recolors the send icon as the chat input changes: white while there is text, textGrey when it is
 * empty.
 */
package ui.streamingUI

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.konektr.android.R

import common.extensions.tint

class ChatInputWatcher(private val root: View) : TextWatcher {
    override fun afterTextChanged(s: Editable?) = Unit

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    /**
     * The tint is reapplied on every change, so clearing the field turns the icon grey again.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        root.findViewById<ImageView>(R.id.send)
            .tint(
                if (!s.isNullOrEmpty()) R.color.white
                else R.color.textGrey
            )
    }
}
