/*
 * When clicked, shows the string held in a shared reference in the notification_event text view
 * and hides the notification_more view below the anchor.
 */
package ui.homeUI

import android.view.View
import android.widget.TextView
import com.konektr.android.R
import common.extensions.beGone
import kotlin.jvm.internal.Ref

internal class BaseNotificationEventClickListener(
        private val anchor: View,
        private val notificationEventString: Ref.ObjectRef<*>,
) :View.OnClickListener {
    override fun onClick(p0: View?) {
        // The cast is unchecked, so the reference's element must be a CharSequence or null, or the
        // click throws ClassCastException.
        anchor.findViewById<TextView>(R.id.notification_event).text = notificationEventString.element as CharSequence?
        anchor.findViewById<TextView>(R.id.notification_more).beGone()
    }
}
