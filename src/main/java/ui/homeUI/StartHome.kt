package ui.homeUI

import android.content.Context
import android.content.Intent

/**
 * Index of the home tab that startHomeActivityOnSecondTab selects; the home view reads it.
 */
const val EXTRA_HOME_TAB = "extra_home_tab"

/**
 * A presenter id from a dynamic link goes under the key the live page reads to open that
 * presenter's room.
 */
fun startHomeActivity(context: Context, presenterId: Long? = null) {
    context.startActivity(Intent(context, HomeActivity::class.java).apply {
        presenterId?.let { putExtra("extra_referenced_presenter_id", it) }
    })
}

/**
 * NEW_TASK together with CLEAR_TASK makes home the only screen, so Back from it leaves the app.
 */
fun Context.startHomeActivityClearTasks() {
    startActivity(Intent(this, HomeActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
}

fun Context.startHomeActivityOnSecondTab() {
    startActivity(Intent(this, HomeActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        .putExtra(EXTRA_HOME_TAB, 1))
}
