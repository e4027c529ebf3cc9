/*
 * Turns activity results into overridable hooks, which do nothing by default. RESULT_OK goes to
 * photosPicked with the original request code, RESULT_CANCELED goes to photoCanceled, and any
 * other code is dropped.
 */
package ui.addArticleUI

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

open class PhotoPickActivity: AppCompatActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode) {
            Activity.RESULT_OK -> photosPicked(requestCode, data)
            Activity.RESULT_CANCELED -> photoCanceled()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared photoPath when the screen is destroyed.
        photoPath.onNext(Uri.EMPTY)
    }

    open fun photoCanceled() {}

    open fun photoTaken(uri: Uri) {}

    open fun photosPicked(requestCode: Int, uris: Intent?) {}
}
