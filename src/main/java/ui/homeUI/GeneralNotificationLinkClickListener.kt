/*
 * Opens a notification's link in whatever app handles ACTION_VIEW for that URI; a null or empty
 * URL makes the click do nothing.
 */
package ui.homeUI

import android.content.Intent
import android.net.Uri
import android.view.View

private class GeneralNotificationLinkClickListener(private val urlGoTo: String?, private val anchor: View)
    : View.OnClickListener {
    override fun onClick(p0: View?) {
        if(!urlGoTo.isNullOrEmpty()){
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlGoTo))
            anchor.context.startActivity(intent)
        }
    }
}
