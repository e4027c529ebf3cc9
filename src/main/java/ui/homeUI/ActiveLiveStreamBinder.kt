/*
 * Binds the active live stream state to the profile card, so that a loaded room shows the card and
 * makes a tap open that room's stream.
 */
package ui.homeUI

import android.view.View
import androidx.cardview.widget.CardView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import common.extensions.beGone
import common.extensions.beVisible
import core.ApiError
import core.RoomItem

internal class ActiveLiveStreamBinder(private val profileView: View) : (NestedScope, State<ApiError, DataBundle<RoomItem>>) -> Unit {
    override fun invoke(scope: NestedScope, state: State<ApiError, DataBundle<RoomItem>>) {
        // Failure and Null hide the card, while any other state, such as loading, leaves its
        // visibility and listener as the previous bind set them.
        return when (state) {
            is State.Value -> {
                profileView.findViewById<CardView>(R.id.active_live_stream_cv).beVisible()
                profileView.findViewById<CardView>(R.id.active_live_stream_cv).setOnClickListener(
                    ActiveLiveStreamClickListener(profileView, state)
                )
            }
            is State.Failure -> profileView.findViewById<CardView>(R.id.active_live_stream_cv).beGone()
            is State.Null -> profileView.findViewById<CardView>(R.id.active_live_stream_cv).beGone()
            else -> { }
        }
    }

}
