/*
 * Binds one banner slide by always loading its media image. A click that opens the destination is
 * added only when the URL is present and passes URLUtil.isValidUrl. Otherwise the image gets no
 * listener here.
 */
package ui.leaderboardsUI

import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import app.common.extensions.load
import com.konektr.android.R
import core.Banners

internal class SliderItemBinder(
    private val banners: Banners
) : (View) -> Unit {
    override fun invoke(showAs: View) {
        showAs.findViewById<ImageView>(R.id.leaderboards_viewPager_iv).load(banners.media)
        if (banners.destinationUrl == null || !URLUtil.isValidUrl(banners.destinationUrl)) return
        showAs.findViewById<ImageView>(R.id.leaderboards_viewPager_iv)
            .setOnClickListener(
                BannerClickListener(
                    banners = banners, showAs = showAs
                )
            )
    }


}
