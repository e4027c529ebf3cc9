/*
 * Sets the follow button's image from the user's isFollowed flag.
 */
package ui.callUI

import android.view.View
import android.widget.ImageView
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import core.User

class FollowIconBinder(
    private val callView: View
) : (NestedScope, DataBundle<User>) -> Unit {

    override fun invoke(scope: NestedScope, it: DataBundle<User>) {
        callView.findViewById<ImageView>(R.id.call_avatar_following).setImageResource(
            when (it.data.isFollowed) {
                true -> {
                    R.drawable.ic_following_20dp
                }
                else -> {
                    R.drawable.ic_follow_20dp
                }
            }
        )
    }
}
