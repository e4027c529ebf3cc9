/*
 * Callback for the gender dialog: it writes the chosen Gender's toString() into the wannabe_gender
 * field inside the held view's register_publisher_info container.
 */
package ui.profileUI

import android.view.View
import android.widget.EditText
import com.konektr.android.R
import core.Gender

internal class GenderSelectionHandler(private val view: View) : Function1<Gender,Unit> {

    // Writes the chosen gender into the gender field
    override fun invoke(it: Gender) {
        view.findViewById<View>(R.id.register_publisher_info).findViewById<EditText>(R.id.wannabe_gender)
                .setText(it.toString())
    }
}
