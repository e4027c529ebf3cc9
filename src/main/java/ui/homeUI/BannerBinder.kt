/*
 * Renders the banner list state into the profile's banner image. On a value it loads the first
 * banner's media and makes the image clickable through BannerClickListener; failure and loading
 * leave the image as it is.
 */
package ui.homeUI

import android.util.Log
import android.view.View
import android.widget.ImageView
import app.common.extensions.load
import com.konektr.android.R
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.Banners

internal class BannerBinder(
    private val profileView: View,
) : (NestedScope, State<ApiError, DataBundle<List<Banners>>>) -> Unit {
    override fun invoke(p1: NestedScope, bannersState: State<ApiError, DataBundle<List<Banners>>>) {
        when (bannersState) {
            is State.Failure -> Unit

            State.Loading -> {
                Unit
            }
            is State.Value -> {
                Log.d("bannersList", bannersState.value.data.toString())
                // With an empty list no media is loaded, but the click listener below is still
                // attached. BannerClickListener then finds no first banner and returns without
                // opening anything.
                if (bannersState.value.data.size > 0) {
                    profileView.findViewById<ImageView>(R.id.banner_userprofile)
                        .load(bannersState.value.data[0].media)
                }
                profileView.findViewById<ImageView>(R.id.banner_userprofile).setOnClickListener(
                    BannerClickListener(
                        bannersState,
                        profileView
                    )
                )
            }
            else -> {}
        }
    }
}
