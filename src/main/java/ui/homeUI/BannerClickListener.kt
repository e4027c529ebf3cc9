/*
 * Opens the first loaded banner's destination URL with an ACTION_VIEW intent.
 */
package ui.homeUI

import android.content.Intent
import android.net.Uri
import android.view.View
import common.DataBundle
import common.State
import core.ApiError
import core.Banners

internal class BannerClickListener(
    private val bannersState: State<ApiError, DataBundle<List<Banners>>>,
    private val profileView: View,
): View.OnClickListener {
    override fun onClick(view: View?) {
        // No banner loaded, nothing to open
        val websiteUrl = (bannersState as State.Value).value.data.firstOrNull()?.destinationUrl ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl))
        profileView.context.startActivity(intent)
    }
}
