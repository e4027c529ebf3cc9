package ui.sessionUI

import android.content.Intent

/**
 * One onActivityResult call, passed on to the Facebook callback manager.
 */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
