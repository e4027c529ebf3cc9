/*
 * Hosts the edit-profile layout and turns a picked photo into a profile upload. A gallery result
 * under PHOTO_GALLERY_REQUEST_CODE opens the cropper on the first picked image. The cropper's
 * result then arrives here again under its own request code and is sent as
 * UserMsg.UploadProfilePhoto.
 */
package ui.profileUI

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.konektr.android.R
import com.theartofdev.edmodo.cropper.CropImage
import com.zhihu.matisse.Matisse
import common.extensions.contentView
import core.UserMsg
import core.send
import ui.addArticleUI.PhotoPickActivity

class EditProfileActivity: PhotoPickActivity() {
    companion object {
        val USER_ID_EXTRA = "user_id"
        val PHOTO_GALLERY_REQUEST_CODE = 20
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.layout_edit_profile, View::editProfileView)
    }

    /**
     * Request codes other than the two below are ignored.
     */
    override fun photosPicked(requestCode:Int, uris:Intent?) {
        when(requestCode) {
            PHOTO_GALLERY_REQUEST_CODE -> {
                val result = Matisse.obtainResult(uris)
                // An empty selection starts no crop. With several images, only the first is
                // cropped.
                if(result.isNotEmpty()) {
                    CropImage.activity(result.first())
                        .start(this)
                }
            }
            CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                val cropResult = CropImage.getActivityResult(uris)
                val imageUri = cropResult.uri
                send(UserMsg.UploadProfilePhoto(imageUri))
            }
        }
    }
}
