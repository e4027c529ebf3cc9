/*
 * Flips the publisher switch by hand and records the change in a shared flag. It then shows or
 * hides the publisher info section to match and attaches publisher field listeners when the switch
 * turns on. Each click ends by refreshing the register buttons.
 */
package ui.sessionUI

import android.view.View
import android.widget.Switch

import com.konektr.android.R

import common.extensions.beVisibleIf

import kotlin.jvm.internal.Ref

/**
 * The flag is a Ref.BooleanRef, so setting its element is seen by every holder of the same ref.
 */
class PublisherSwitchToggleClickListener(private val publisherInfoSwitchIsChanged: Ref.BooleanRef, private val registration: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        publisherInfoSwitchIsChanged.element = true
        // Every later step reads the switch after this flip, so it must come first.
        registration.findViewById<Switch>(R.id.register_to_be_publisher_switch).setChecked(!registration.findViewById<Switch>(R.id.register_to_be_publisher_switch).isChecked())
        registration.findViewById<View>(R.id.register_publisher_info).beVisibleIf(registration.findViewById<Switch>(R.id.register_to_be_publisher_switch).isChecked())
        if (registration.findViewById<Switch>(R.id.register_to_be_publisher_switch).isChecked()) {
            // Listeners are only attached on the way on; the off path attaches or removes none.
            registration.setPublisherRegisterTextChangesListeners()
            registration.setPublisherRegisterFocusChangesListeners()
        }
        // Runs in both switch states, after the section's visibility has been updated.
        registration.setRegisterButtons()
    }
}
