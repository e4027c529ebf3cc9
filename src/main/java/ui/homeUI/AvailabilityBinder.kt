package ui.homeUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.NestedScope
import core.Session
import core.getStateIcon
import signaling.AvailabilityState

internal class AvailabilityBinder(
    private val thisProfile: View,
) : (NestedScope, Pair<AvailabilityState, Session>) -> Unit {
    override fun invoke(scope: NestedScope, sessionDetail: Pair<AvailabilityState, Session>) {
        // The first element is the AvailabilityState (named session) and the second is the Session
        // (named detail).
        val (session, detail) = sessionDetail
        // Only publisher sessions show and bind the availability icon. Other session types leave
        // the view unchanged.
        when (detail) {
            is Session.Basic -> {}
            is Session.Premium -> {}
            is Session.Publisher -> {
                thisProfile.findViewById<ImageView>(R.id.publisher_profile_availability_iv)
                    .setImageResource(session.getStateIcon())
                thisProfile.findViewById<ImageView>(R.id.publisher_profile_availability_iv).setOnClickListener(
                    AvailabilityClickListener(
                        thisProfile
                    )
                )
            }
            is Session.Undefined -> {}
        }
    }
}
