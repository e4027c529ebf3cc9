/*
 * Opens a banner's destination URL with a view intent, started from the context of the item view
 * passed in rather than the clicked view. If starting the activity throws, for example when no app
 * handles the URI, an error toast is shown instead.
 */
package ui.leaderboardsUI

import android.content.Intent
import android.net.Uri
import android.view.View
import com.konektr.android.R
import core.Banners
import ui.homeUI.showCustomToast

class BannerClickListener(
    private val banners: Banners,
    private val showAs: View
): View.OnClickListener {
    override fun onClick(view: View?) {
        try {
            showAs.context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(banners.destinationUrl)
                )
            )
        } catch (exception: Exception) {
            showAs.showCustomToast(showAs.context.getString(R.string.error_title),
                R.drawable.ic_close_white_16dp
            )
        }
    }

}
