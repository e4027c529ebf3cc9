package common.extensions

import android.content.SharedPreferences

/**
 * Modify Preferences easily
 * [action] allows you to edit without calling [apply]
 */
inline fun SharedPreferences.editPref(action: SharedPreferences.Editor.() -> SharedPreferences.Editor) {
    // action must return the Editor, since its result is what gets applied.
    edit().action().apply()
}

/**
 * Returns the receiver unchanged and does nothing else.
 */
fun <A> A.bg(): A = this

/**
 * Debug-only hook; [action] is not run in this build.
 */
fun debug(action: () -> Unit): Unit? = null

/**
 * tag is unused; returning the receiver lets the call wrap any expression in a chain.
 */
fun <A> A.log(tag: String): A = this

fun <A> A.logInfo(tag: String): A = this
