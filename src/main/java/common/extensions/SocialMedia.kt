/*
 * Validates social media handles and turns them into view links that target the native app when it
 * is installed and enabled, falling back to the web page. The Uri links are then wrapped by
 * getOpenIntent into a view intent.
 */
package common.extensions

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.URLUtil

val String.isFacebookUser: Boolean
    get() = Regex("[A-Za-z0-9_\\-\\.]+\\/?").matches(this)

val String.isTwitterUser: Boolean
    get() = Regex("[A-Za-z0-9_]+\\/?").matches(this)

val String.isYoutubeUser: Boolean
    get() = Regex("([a-zA-Z0-9-.'_]{6,20})").matches(this)

val String.isInstagramUser: Boolean
    get() = Regex("([A-Za-z0-9_](?:(?:[A-Za-z0-9_]|(?:\\.(?!\\.))){0,28}(?:[A-Za-z0-9_]))?)").matches(this)

fun String.getFacebookLink(pm: PackageManager): Uri {
    var uri = Uri.parse("https://facebook.com/$this")
    // An uninstalled app throws NameNotFoundException, which is swallowed so the web URI is
    // returned.
    try {
        val applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0)
        if (applicationInfo.enabled) {
            uri = Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/$this")
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return uri
}

fun String.getTwitterLink(pm: PackageManager): Uri {
    var uri = Uri.parse("https://twitter.com/$this")
    try {
        val applicationInfo = pm.getApplicationInfo("com.twitter.android", 0)
        if (applicationInfo.enabled) {
            uri = Uri.parse("twitter://user?user_id=$this")
        }
    } catch (e: PackageManager.NameNotFoundException) {
    }
    return uri
}

val String.getYoutubeLink: Uri get() {
    var link = this
    if (!URLUtil.isValidUrl(link)) {
        link = if (link.contains("youtube") && !link.startsWith("https")) "https://$link" else "https://youtube.com/user/$link"
    }
    return Uri.parse(link)
}

val String.getInstagramLink: Uri get() {
    var link = this
    if (!URLUtil.isValidUrl(link)) {
        link = if (link.contains("instagram") && !link.startsWith("https")) "https://$link" else "https://instagram.com/$link"
    }
    return Uri.parse(link)
}

val Uri.getOpenIntent get() = Intent().also {
    it.action = Intent.ACTION_VIEW
    it.data = this
    // The new-task flag is needed when the intent is started from a Context that is not an
    // Activity.
    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
}
