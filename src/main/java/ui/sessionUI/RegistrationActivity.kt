/*
 * Runs the registration screen on top of PhotoPickActivity and turns picked photos into
 * profile-photo upload messages. A picked photo with TITLE_PHOTO_REQUEST_CODE is opened in the
 * image cropper. The same URI is also sent for upload right away. When the cropper returns, its
 * output URI is sent for upload as well.
 */
package ui.sessionUI

import android.content.Intent
import android.os.Bundle
import com.konektr.android.R
import com.theartofdev.edmodo.cropper.CropImage
import com.zhihu.matisse.Matisse
import common.extensions.contentView
import core.send
import core.UserMsg
import ui.addArticleUI.PhotoPickActivity

class RegistrationActivity: PhotoPickActivity() {

    companion object {
        const val TITLE_PHOTO_REQUEST_CODE = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.registration) {
            registration()
        }
    }

    override fun photosPicked(requestCode: Int, uris: Intent?) {
        when (requestCode) {
            TITLE_PHOTO_REQUEST_CODE -> {
                val result = Matisse.obtainResult(uris)
                // An empty pick result sends nothing and starts no crop.
                if (result.isNotEmpty()) {
                    val uri = result.first()
                    CropImage.activity(uri).start(this)
                    send(UserMsg.UploadProfilePhoto(uri))
                }
            }
            // The cropper reports back through photosPicked with its own request code; result.uri
            // is the cropped image.
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val result = CropImage.getActivityResult(uris)
                val uri = result.uri
                send(UserMsg.UploadProfilePhoto(uri))
            }
        }
    }

}
