/*
 * On click, runs the basic registration checks, and also the publisher checks when the publisher
 * switch is on.
 */
package ui.sessionUI

import android.view.View
import android.widget.Switch

import com.konektr.android.R

class PublisherSwitchClickListener(private val registration: View) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Publisher fields are only checked when the publisher switch is on
        if (registration.findViewById<Switch>(R.id.register_to_be_publisher_switch).isChecked()) {
            // Both branches run the basic checks first, so the publisher checks only ever add to
            // them.
            registration.controlBasicRegistrationDates()
            registration.controlPublisherRegistrationDates()
        } else {
            registration.controlBasicRegistrationDates()
        }
    }
}
