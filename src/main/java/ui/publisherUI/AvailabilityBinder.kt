/*
 * Shows the publisher's availability icon from a users-states update; the binder is a function
 * object that receives the scope and the message.
 */
package ui.publisherUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.NestedScope
import core.UserId
import core.getStateIcon
import signaling.SignalingMessageIn

internal class AvailabilityBinder(
    private val publisherId: UserId,
    private val view: View
) : (NestedScope, SignalingMessageIn.UsersStatesUpdate) -> Unit {
    override fun invoke(nestScope: NestedScope, statesMessage: SignalingMessageIn.UsersStatesUpdate) {
        val pair = statesMessage.getUserStatePairs()[publisherId.id]
        // An update with no entry for this publisher leaves the icon as it was, and the first
        // element of the pair is ignored.
        if (pair != null) {
            val (_, status) = pair
            view.findViewById<ImageView>(R.id.publisher_detail_availability_iv)
                .setImageResource(status.getStateIcon())
        }
    }
}
