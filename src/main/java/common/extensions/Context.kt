/*
 * Extension helpers on Context and a few nearby types that wrap Android system services, density
 * conversions, resource lookups, activity launches and outgoing intents. The typed preference
 * helpers read and write the default SharedPreferences through the preferences property. Each
 * typed getter without a default returns null for a missing key, and each Put method writes
 * asynchronously with apply. A process-wide Hashtable caches Typefaces loaded from assets, keyed
 * by path. Temporary photo files live in a photoEditor folder under the cache directory;
 * createTempPhotoFile creates them and deleTempPhotoFiles empties that folder.
 */
package common.extensions

import android.app.Activity
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.provider.MediaStore
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.File
import java.util.Hashtable

fun Context.getInputMethodManager(): InputMethodManager =
    this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager


val Context.windowManager: WindowManager
    get() = getSystemService(Context.WINDOW_SERVICE) as WindowManager


val Context.connectivityManager: ConnectivityManager
    get() = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager


val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

/**
 * JvmName gives Java callers a separate name, because the notificationManager property getter
 * already compiles to getNotificationManager on the JVM and the two would clash.
 */
@JvmName("notificationManagerOf")
fun Context.getNotificationManager(): NotificationManager = notificationManager


/**
 * Scales by densityDpi/160, with 160 dpi as the baseline density; at 480 dpi, 10 dp gives 30 px.
 */
fun Context.dpToPx(dp: Float): Float {
    val displayMetrics = resources.displayMetrics
    return (dp * (displayMetrics.densityDpi.toFloat() / 160f))
}


/**
 * Inverse of dpToPx: at 480 dpi, 30 px gives 10 dp.
 */
fun Context.pxToDp(px: Float): Float {
    val displayMetrics = resources.displayMetrics
    return px / (displayMetrics.densityDpi.toFloat() / 160f)
}


/**
 * Rounds to the nearest pixel; at 420 dpi the factor is 2.625, so 3 dp gives 7.875, which rounds
 * to 8.
 */
fun Context.px(dp: Int): Int {
    val displayMetrics = resources.displayMetrics
    return Math.round(dp * (displayMetrics.densityDpi.toFloat() / 160f))
}


/**
 * At 420 dpi, 8 px gives 8/2.625 ≈ 3.05, which rounds to 3 dp.
 */
fun Context.dp(px: Int): Int {
    val displayMetrics = resources.displayMetrics
    return Math.round(px / (displayMetrics.densityDpi.toFloat() / 160f))
}


fun Context.color(resId: Int): Int = ContextCompat.getColor(this, resId)


fun Context.string(id: Int): String {
    return resources.getString(id)
}

fun Context.string(id: Int, vararg args: Any): String = resources.getString(id, *args)

inline fun <reified T : Activity> Context.start() {
    startActivity(Intent(this,T::class.java))
}


inline fun <reified A : Activity> Context.start(config: Intent.() -> Unit) {
    startActivity(Intent(this, A::class.java).apply(config))
}


inline fun <reified A : Activity> Context.intent(config: Intent.() -> Unit = {}): Intent {
    return Intent(this, A::class.java).apply(config)
}


val Context.preferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this)

/**
 * Same JvmName reason as notificationManagerOf: this avoids a clash with the generated getter of
 * the preferences property.
 */
@JvmName("preferencesOf")
fun Context.getPreferences(): SharedPreferences = preferences


/**
 * Mode 0 is MODE_PRIVATE; this opens the named file, not the default preferences used by the
 * helpers below.
 */
fun Context.getPreferences(key: String): SharedPreferences {
    return this.getSharedPreferences(key, 0)
}


/**
 * The block must return the Editor, so chained put calls fit as its last expression; apply then
 * writes in the background.
 */
inline fun SharedPreferences.editPref(action: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
    this.edit().action().apply()
}


fun Context.preferenceLongPut(key: String, value: Long) {
    preferences.edit().putLong(key, value).apply()
}


/**
 * The contains check separates a missing key, which gives null, from a stored 0. A key stored with
 * another type makes getLong throw ClassCastException.
 */
fun Context.preferenceLong(key: String): Long? {
    val prefs = preferences


    return when (prefs.contains(key)) {


        true -> preferences.getLong(key, 0)
        false -> null
    }
}


/**
 * With a default of 0, a missing key cannot be told apart from a stored 0.
 */
fun Context.preferenceLong(key: String, defaultValue: Long): Long {
    return preferences.getLong(key, defaultValue)
}


fun Context.preferenceIntPut(key: String, value: Int) {
    preferences.edit().putInt(key, value).apply()
}


/**
 * Same pattern as preferenceLong: null only when the key is absent.
 */
fun Context.preferenceInt(key: String): Int? {
    val prefs = preferences


    return when (prefs.contains(key)) {


        true -> preferences.getInt(key, 0)
        false -> null
    }
}


fun Context.preferenceInt(key: String, defaultValue: Int): Int {
    return preferences.getInt(key, defaultValue)
}


fun Context.preferenceFloatPut(key: String, value: Float) {
    preferences.edit().putFloat(key, value).apply()
}


/**
 * Same pattern as preferenceLong: null only when the key is absent.
 */
fun Context.preferenceFloat(key: String): Float? {
    val prefs = preferences


    return when (prefs.contains(key)) {


        true -> preferences.getFloat(key, 0f)
        false -> null
    }
}


fun Context.preferenceFloat(key: String, defaultValue: Float): Float {
    return preferences.getFloat(key, defaultValue)
}


fun Context.preferenceStringPut(key: String, value: String) {
    preferences.edit().putString(key, value).apply()
}


/**
 * Null both when the key is absent and when the platform getter returns null.
 */
fun Context.preferenceString(key: String): String? {
    val prefs = preferences


    return when (prefs.contains(key)) {


        true -> preferences.getString(key, null)
        false -> null
    }
}


/**
 * Returns String? because the platform getter is nullable, even though a non-null default is
 * passed.
 */
fun Context.preferenceString(key: String, defaultValue: String): String? {
    return preferences.getString(key, defaultValue)
}


fun Context.preferenceBoolPut(key: String, value: Boolean) {
    preferences.edit().putBoolean(key, value).apply()
}


/**
 * Same pattern as preferenceLong: null for an absent key rather than false.
 */
fun Context.preferenceBool(key: String): Boolean? {
    val prefs = preferences


    return when (prefs.contains(key)) {


        true -> preferences.getBoolean(key, false)
        false -> null
    }
}


fun Context.preferenceBool(key: String, defaultValue: Boolean): Boolean {
    return preferences.getBoolean(key, defaultValue)
}


/**
 * Ints are stored as a string set. Entries that fail to parse are dropped, so {"1","x","3"} reads
 * back as {1,3}.
 */
fun Context.preferenceIntSet(key: String): Set<Int>? {
    val prefs = preferences
    return if (prefs.contains(key)) {


        val set = preferences.getStringSet(key, null)?.mapNotNull {
            it.toIntOrNull()
        }
        set?.toSet()
    } else {
        null
    }
}


/**
 * Each Int is stored as its decimal string, which preferenceIntSet parses back.
 */
fun Context.preferenceIntSetPut(key: String, value: Set<Int>) {
    preferences.edit().putStringSet(key, value.map(Int::toString).toSet()).apply()
}


fun Context.openBrowser(url: String) {
    openUri(url.parseUri())
}


fun Context.openUri(url: Uri) {
    startActivity(Intent(Intent.ACTION_VIEW, url))
}


fun String.parseUri(): Uri = when {


    startsWith("http://") || startsWith("https://") -> Uri.parse(this)
    else -> Uri.parse("http://$this")
}


/**
 * fromParts puts the address in the scheme-specific part, which is encoded as needed.
 */
fun Context.sendMail(address: String) {
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)))
}


fun Context.callTo(number: String) {
    startActivity(Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$number")))
}


fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}


fun Context.toast(messageId: Int) {
    Toast.makeText(this, this.string(messageId), Toast.LENGTH_SHORT).show()
}


/**
 * A bare mailto URI with ACTION_SENDTO limits handlers to email apps, so the recipient travels in
 * EXTRA_EMAIL. If no activity can handle the chooser, noEmailClientTitle is shown as a toast.
 */
fun Context.startAndfillEmail(
    email: String,
    subject: String = "",
    text: String = "",
    titleOfShare: String = "",
    noEmailClientTitle: String
) {
    val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:") // only email apps should handle this
        putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, text)
    }
    try {
        startActivity(Intent.createChooser(emailIntent, titleOfShare))
    } catch (ex: android.content.ActivityNotFoundException) {
        toast(noEmailClientTitle)
    }
}


fun Context.startAndFillTelephoneNumber(telephoneNumber: String) {
    startActivity(
        Intent(
            Intent.ACTION_DIAL,
            Uri.fromParts("tel", telephoneNumber, null)
        )
    )
}


/**
 * Shared across every Context for the life of the process; Hashtable synchronizes each get and
 * put.
 */
private val fontCache = Hashtable<String, Typeface>()


/**
 * On a cache miss the font is loaded from assets. A failure returns null and caches nothing, so
 * the next call tries again.
 */
fun Context.selectFontFromAsset(path: String): Typeface? {
    var tf = fontCache[path]
    if (tf == null) {
        try {
            tf = Typeface.createFromAsset(this.assets, path)
        } catch (e: Exception) {
            return null
        }


        fontCache[path] = tf
    }


    return tf
}


/**
 * The mkdir result is ignored because the folder may already exist. createTempFile adds random
 * digits between the prefix and .jpeg, and Java requires the prefix to be at least three
 * characters.
 */
fun Context.createTempPhotoFile(fileName: String): File {
    val tempPath = File(this.cacheDir, "photoEditor");
    tempPath.mkdir()
    return File.createTempFile(fileName, ".jpeg", tempPath)
}


/**
 * Only direct children are deleted; the photoEditor folder itself is kept.
 */
fun Context.deleTempPhotoFiles() {
    val tempPath = File(this.cacheDir, "photoEditor");
    if (tempPath.isDirectory) {
        val children = tempPath.listFiles()
        for (child in children)
            child.delete()
    }
}


/**
 * Looks up the platform dimen by name. getIdentifier returns 0 when the dimen is not found, which
 * leaves the result at 0.
 */
val Context.statusBarHeight: Int
    get() {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }


/**
 * Null, or an Activity that is destroyed or finishing, counts as unusable; any other Context
 * passes.
 */
fun Context?.isValidContextForGlide(): Boolean {
    if (this == null) {
        return false
        }
    if (this is Activity
        && (this.isDestroyed || this.isFinishing)
    ) {
        return false
    }
    return true
}


/**
 * The action is always posted, even when called on the main thread, so it runs after the current
 * message finishes.
 */
fun Context.runOnUi(action: () -> Unit) {
    Handler(mainLooper).post {
        action()
        }}


/**
 * Rows are sorted by DATE_ADDED descending, so the first row is the newest image. Its _ID is
 * appended to the collection URI to form the result. A null cursor or an empty result returns
 * null.
 */
fun Context.getLastImageFromGallery(): Uri? {
    val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        ContactsContract.Contacts._ID,
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.MIME_TYPE
    )
    val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
    val cursor = contentResolver
        .query(
            collection,
            projection,
            null,
            null,
            sortOrder
        )


    var imageUri: Uri? = null


    if(cursor != null && cursor.moveToFirst()) {
        val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))


        imageUri = Uri.withAppendedPath(
            collection,
            "$id"
        )
    }


    // The cursor is closed on both paths; the safe call covers a null query result.
    cursor?.close()
    return imageUri
}


/**
 * The label is the user-visible description of the clip, separate from its text.
 */
fun Context.copyToClipboard(label: String, text: String) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText(label, text))
}


/**
 * type is the MIME type of the stream. No target package is set, so the "Share to" chooser lists
 * every app that accepts ACTION_SEND for that type.
 */
fun Context.createInstagramIntent(type: String, mediaPath: Uri) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = type
    shareIntent.putExtra(Intent.EXTRA_STREAM, mediaPath)
    startActivity(Intent.createChooser(shareIntent, "Share to"))
}
