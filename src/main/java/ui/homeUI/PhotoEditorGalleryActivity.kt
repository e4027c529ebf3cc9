/*
 * Hosts the photo editor gallery screen. onCreate inflates the layout with photoEditorGalleryView
 * and sends the URIs from EXTRA_PHOTO_URIS as an UpdatePhotoUrisList message. The toolbar crop
 * action only emits on onEditPhotoClicked; the view code turns that into a UCrop launch. The
 * cropped image returns through onActivityResult as an UpdatePhoto message. Callers read the
 * approved list back with getResultPhotoUris.
 */
package ui.homeUI

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import com.yalantis.ucrop.UCrop
import common.extensions.contentView
import core.PhotoEditorMsg
import core.send

class PhotoEditorGalleryActivity : AppCompatActivity(){
    companion object {
        const val EXTRA_PHOTO_URIS = "EXTRA_PHOTO_URIS"
        const val RESULT_PHOTO_URIS = "RESULT_PHOTO_URIS"
        /**
         * Gives an empty list when the result extra is absent, and casts each element to Uri.
         */
        fun getResultPhotoUris(data: Intent): List<Uri> =
            (data.getParcelableArrayExtra(RESULT_PHOTO_URIS)?.map { x -> x as Uri } ?: emptyList())
    }


    //CROP
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_photo_editor_gallery, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when(item.itemId){
            R.id.action_crop -> {
                // Only emits the event; the subscriber pairs it with the latest photo list to pick
                // which photo to crop.
                onEditPhotoClicked.onNext(Unit)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == UCrop.REQUEST_CROP){
            // A cancelled crop, or a result with no output URI, sends nothing and leaves the photo
            // as it was.
            if(resultCode == Activity.RESULT_OK) {
                data?.let(UCrop::getOutput)?.let { resultUri ->
                    this.send(PhotoEditorMsg.UpdatePhoto(resultUri))
                }
            }
        }else{
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.activity_photo_editor_gallery, View::photoEditorGalleryView)
        //bind urls update
        intent.getParcelableArrayExtra(EXTRA_PHOTO_URIS)?.let {
            // With no extra present, no list message is sent at all.
            this.send(PhotoEditorMsg.UpdatePhotoUrisList(it.map { it as Uri }))
        }

    }


}
