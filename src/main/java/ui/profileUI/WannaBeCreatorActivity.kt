/*
 * Screen that inflates the activity_wannabecreator layout with wannaBeCreatorView building its
 * content.
 */
package ui.profileUI

import android.view.View
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView

class WannaBeCreatorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_wannabecreator, View::wannaBeCreatorView)
    }

    /**
     * Holds a user id intent extra key and request code 20 for a photo gallery result.
     */
    companion object {
        val USER_ID_EXTRA: String = "user_id"
        val PHOTO_GALLERY_REQUEST_CODE: Int = 20
    }
}
