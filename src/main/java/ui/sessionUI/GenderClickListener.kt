/*
 * Opens a gender dialog when the gender field is clicked.
 */
package ui.sessionUI

import android.util.Log
import android.view.View
import android.widget.EditText

import com.konektr.android.R

import ui.callUI.showGenderInputDialog

class GenderClickListener(private val registration: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        Log.d("Gender Click", "gender click")
        // The callback turns the chosen gender into text with toString and writes it into the
        // gender field inside the publisher info section.
        registration.showGenderInputDialog { gender ->
            registration.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.register_gender).setText(gender.toString())
        }
    }
}
