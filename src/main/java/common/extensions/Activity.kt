/*
 * Extension helpers on Activity and View for hiding and showing the soft keyboard, launching
 * activities, reading typed intent extras and shared preferences with or without defaults,
 * checking Google Play services, inflating layouts, making the status bar transparent and sharing
 * a link. The View variants never touch the intent themselves; they forward to the matching
 * Activity function through the view's `activity`, so both behave identically. Each extra and
 * preference getter comes as a pair: one overload returns null when the key is absent, the other
 * returns the caller's non-null default.
 */
package common.extensions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.util.Base64
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.konektr.android.R
import java.security.MessageDigest

/**
 * Request code passed to the Play services error dialog, so the resolution result comes back to
 * the activity under this value.
 */
val PLAY_SERVICES_RESOLUTION_REQUEST = 1000


inline val Activity.screenWidthPixels
    get(): Int {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

fun Activity.hideKeyboard() {
    // When nothing has focus, a throwaway View stands in so the call still gets a token instead of
    // dereferencing a null currentFocus.
    getInputMethodManager().hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)
}

fun View.hideKeyboard() = activity.hideKeyboard()

/**
 * Show the keyboard and optionally focus the given view.
 */
fun Activity.showKeyboard(view: View? = null, requestFocus: Boolean = false) {
    if (requestFocus && view != null) {
        view.requestFocus()
    }
    // Without a view argument this targets whatever already has focus, so calling it before any
    // view is focused gives the input method no view to show for.
    getInputMethodManager().showSoftInput(view ?: currentFocus, InputMethodManager.SHOW_IMPLICIT)
}

fun Activity.showForcedKeyboard(view: View? = null, requestFocus: Boolean = false) {
    if (requestFocus && view != null) {
        view.requestFocus()
    }
    // The view is used only for focus; toggleSoftInput acts on the window as a whole, so calling
    // this while the keyboard is up can hide it instead.
    getInputMethodManager().toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
}

inline fun <reified T : Activity> Activity.start() {
    startActivity(Intent(this, T::class.java))
}

inline fun <reified T : Activity> Activity.startClearTask() {
    // NEW_TASK together with CLEAR_TASK drops every activity already in the task, so Back from T
    // leaves the app instead of returning here.
    startActivity(Intent(this, T::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK })
}

inline fun <reified A : Activity> View.startOnTop() {
    // Finishing first and then zeroing the transition replaces the current screen with A without
    // the usual exit animation.
    activity.finish()
    activity.overridePendingTransition(0, 0)
    context.startActivity(Intent(context, A::class.java))
}


/**
 * hasExtra is checked first so a missing key and a stored 0.0 stay distinguishable; with no extra
 * "x" the result is defaultValue (null by default), while an extra "x" of 0.0 gives 0.0.
 */
fun Activity.intentDouble(key: String, defaultValue: Double? = null): Double? = if (intent.hasExtra(key)) intent.getDoubleExtra(key, 0.0) else defaultValue

fun Activity.intentLong(key: String, defaultValue: Long? = null): Long? = if (intent.hasExtra(key)) intent.getLongExtra(key, 0) else defaultValue

fun Activity.intentInt(key: String, defaultValue: Int? = null): Int? = if (intent.hasExtra(key)) intent.getIntExtra(key, 0) else defaultValue

fun Activity.intentFloat(key: String, defaultValue: Float? = null): Float? = if (intent.hasExtra(key)) intent.getFloatExtra(key, 0f) else defaultValue

fun Activity.intentString(key: String, defaultValue: String? = null): String? = if (intent.hasExtra(key)) intent.getStringExtra(key) else defaultValue

fun Activity.intentBool(key: String, defaultValue: Boolean? = null): Boolean? = if (intent.hasExtra(key)) intent.getBooleanExtra(key, false) else defaultValue


/**
 * The same extras read from a view, through the activity that holds it.
 */
fun View.intentString(key: String, defaultValue: String? = null): String? = activity.intentString(key, defaultValue)
/**
 * Passing a non-null Int such as 5 selects the non-null overload below it, since Int is more
 * specific than Int?; omitting the default selects this one and may return null.
 */
fun View.intentInt(key: String, defaultValue: Int? = null): Int? = activity.intentInt(key, defaultValue)
fun View.intentInt(key: String, defaultValue: Int): Int = activity.intentInt(key, defaultValue)
fun View.intentLong(key: String, defaultValue: Long? = null): Long? = activity.intentLong(key, defaultValue)
fun View.intentLong(key: String, defaultValue: Long): Long = activity.intentLong(key, defaultValue)
fun View.intentBool(key: String, defaultValue: Boolean? = null): Boolean? = activity.intentBool(key, defaultValue)
fun View.intentBool(key: String, defaultValue: Boolean): Boolean = activity.intentBool(key, defaultValue)

//region intent default values
fun Activity.intentDouble(key: String, defaultValue: Double): Double = if (intent.hasExtra(key)) intent.getDoubleExtra(key, 0.0) else defaultValue

/**
 * A present key whose value was stored under another type makes getLongExtra fall back to its 0,
 * not to defaultValue.
 */
fun Activity.intentLong(key: String, defaultValue: Long): Long = if (intent.hasExtra(key)) intent.getLongExtra(key, 0) else defaultValue

fun Activity.intentInt(key: String, defaultValue: Int): Int = if (intent.hasExtra(key)) intent.getIntExtra(key, 0) else defaultValue

fun Activity.intentFloat(key: String, defaultValue: Float): Float = if (intent.hasExtra(key)) intent.getFloatExtra(key, 0f) else defaultValue

fun Activity.intentBool(key: String, defaultValue: Boolean): Boolean = if (intent.hasExtra(key)) intent.getBooleanExtra(key, false) else defaultValue
//endregion


//region long preference
fun Activity.preferenceLongPut(key: String, value: Long) {
    preferences.edit().putLong(key, value).apply()
}

fun Activity.preferenceLong(key: String): Long? {
    val prefs = preferences
    // contains separates an absent key, which yields null, from a stored 0, which yields 0.
    return if (prefs.contains(key)) prefs.getLong(key, 0) else null
}

fun Activity.preferenceLong(key: String, defaultValue: Long): Long = preferences.getLong(key, defaultValue)
//endregion

//region int preference
fun Activity.preferenceIntPut(key: String, value: Int) {
    preferences.edit().putInt(key, value).apply()
}

fun Activity.preferenceInt(key: String): Int? {
    val prefs = preferences
    return if (prefs.contains(key)) prefs.getInt(key, 0) else null
}

fun Activity.preferenceInt(key: String, defaultValue: Int): Int = preferences.getInt(key, defaultValue)
//endregion

//region float preference
fun Activity.preferenceFloatPut(key: String, value: Float) {
    preferences.edit().putFloat(key, value).apply()
}

fun Activity.preferenceFloat(key: String): Float? {
    val prefs = preferences
    return if (prefs.contains(key)) prefs.getFloat(key, 0f) else null
}

fun Activity.preferenceFloat(key: String, defaultValue: Float): Float = preferences.getFloat(key, defaultValue)
//endregion

//region string preference
fun Activity.preferenceStringPut(key: String, value: String) {
    preferences.edit().putString(key, value).apply()
}

fun Activity.preferenceString(key: String): String? {
    val prefs = preferences
    return if (prefs.contains(key)) prefs.getString(key, null) else null
}

/**
 * The return type stays nullable because getString is declared nullable, even though a non-null
 * default is supplied.
 */
fun Activity.preferenceString(key: String, defaultValue: String): String? = preferences.getString(key, defaultValue)
//endregion

//region boolean preference
fun Activity.preferenceBoolPut(key: String, value: Boolean) {
    preferences.edit().putBoolean(key, value).apply()
}

fun Activity.preferenceBool(key: String): Boolean? {
    val prefs = preferences
    return if (prefs.contains(key)) prefs.getBoolean(key, false) else null
}

fun Activity.preferenceBool(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)
//endregion


fun Activity.color(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * Takes the app's signing certificates, hashes each with a SHA digest and Base64-encodes it; any
 * lookup or digest exception is printed and swallowed, so the caller never sees a failure.
 */
fun Activity.sha() {
    try {
        val info: PackageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        for (signature in info.signatures) {
            val md = MessageDigest.getInstance("SHA")
            md.update(signature.toByteArray())
            Base64.encodeToString(md.digest(), Base64.DEFAULT)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns true only for SUCCESS; for any other code it returns false, and it also shows the Google
 * error dialog when the user can fix the problem, such as by updating Play services.
 */
fun Activity.playServicesAvailable(): Boolean {
    val googleAPI = GoogleApiAvailability.getInstance()
    val result = googleAPI.isGooglePlayServicesAvailable(this)
    if (result != ConnectionResult.SUCCESS) {
        if (googleAPI.isUserResolvableError(result))
            googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show()
        return false
    }
    return true
}

fun Activity.servicesOutdated(errorCode: Int) {
    // Shows the error dialog unconditionally for the given code, without the user-resolvable check
    // done in playServicesAvailable.
    GoogleApiAvailability.getInstance().getErrorDialog(this, errorCode, PLAY_SERVICES_RESOLUTION_REQUEST).show()
}

inline fun Activity.contentView(@LayoutRes layout: Int, viewLogic: View.() -> Unit) {
    // Inflating with a null parent discards the layout_ attributes on the layout's root element.
    val view = layoutInflater.inflate(layout, null)
    // viewLogic runs on the detached view before setContentView, so lookups inside it search only
    // the inflated tree.
    viewLogic(view)
    setContentView(view)
}

/**
 * Both contentView functions compile to a static method taking (Activity, int, Function1), so this
 * one needs a distinct JVM name to avoid a signature clash.
 */
@JvmName("contentViewOf")
inline fun contentView(activity: Activity, @LayoutRes layout: Int, viewLogic: (View) -> Unit) = activity.contentView(layout, viewLogic)

/**
 * Same inflation as contentView, but the view is returned for the caller to attach instead of
 * becoming the content.
 */
inline fun Activity.createView(@LayoutRes layout: Int, viewLogic: View.() -> Unit): View {
    val view = layoutInflater.inflate(layout, null)
    viewLogic(view)
    return view
}

fun Activity.transparentStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // LAYOUT_FULLSCREEN lets content draw beneath the status bar, and LAYOUT_STABLE keeps the
        // reported insets fixed while system bars change; below Lollipop nothing is changed.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
    }
}

/**
 * Uses the Android sharing IPC to share a link with other apps / contacts
 */
fun Activity.shareLink(link: String, subject: String) {
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, link)
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    // The chooser is titled with the app name, and the subject is only used by targets that read
    // EXTRA_SUBJECT, such as mail apps.
    startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
}
