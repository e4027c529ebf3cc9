/*
 * Binds an availability state and session pair to the profile. Only a publisher session changes
 * the view: it shows the state's icon in the availability image and attaches an
 * AvailabilityClickListener. Basic, premium and undefined sessions leave the view untouched.
 */
package ui.homeUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.NestedScope
import core.Session
import core.getStateIcon
import signaling.AvailabilityState

internal class AvailabilityBinder(
    private val profileView: View,
) : (NestedScope, Pair<AvailabilityState, Session>) -> Unit {
    override fun invoke(scope: NestedScope, sessionDetail: Pair<AvailabilityState, Session>) {
        // The first component is the AvailabilityState (named session here) and the second is the
        // Session (named detail), so the icon below comes from the availability state.
        val (session, detail) = sessionDetail
        when (detail) {
            is Session.Basic -> {}
            is Session.Premium -> {}
            is Session.Publisher -> {
                profileView.findViewById<ImageView>(R.id.publisher_profile_availability_iv)
                    .setImageResource(session.getStateIcon())
                profileView.findViewById<ImageView>(R.id.publisher_profile_availability_iv).setOnClickListener(
                    AvailabilityClickListener(
                        profileView
                    )
                )
            }
            is Session.Undefined -> {}
        }
    }
}
