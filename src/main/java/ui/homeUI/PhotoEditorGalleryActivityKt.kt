/*
 * Wires the gallery view to app state and launches the screen. Button clicks go out on two
 * top-level subjects. Each click is combined with the latest state.editorPhotos through
 * withLatestFrom, so a click before the state has first emitted is dropped. Every photo-list
 * update rebuilds the pager and the preview strip. Approval returns the photos as the activity
 * result, and crop starts UCrop on the photo the pager currently shows.
 */
@file:JvmName("PhotoEditorGalleryActivityKt")

package ui.homeUI

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.konektr.android.R
import com.yalantis.ucrop.UCrop
import app.common.extensions.load
import common.showAs
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.createTempPhotoFile
import core.EditorPhoto
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.activity_photo_editor_gallery.view.*

val onEditPhotoClicked = PublishSubject.create<Unit>()
/**
 * Both subjects are top-level, so every gallery view bound to them sees the same click stream.
 */
val onPhotosApprovedClicked = PublishSubject.create<Unit>()

/**
 * The caller gets the outcome in onActivityResult under this requestCode and reads it with
 * getResultPhotoUris.
 */
fun Activity.startPhotoEditorGallery(photos: List<Uri>, requestCode: Int){
    val intent = Intent(this, PhotoEditorGalleryActivity::class.java)
    intent.putExtra(PhotoEditorGalleryActivity.EXTRA_PHOTO_URIS, photos.toTypedArray())
    startActivityForResult(intent, requestCode)
}

internal fun View.photoEditorGalleryView() {
    whenAttached {
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
        // Finishing here sets no result, so the caller receives RESULT_CANCELED unless a result
        // was set earlier.
        toolbar.setNavigationOnClickListener{activity.finish()}

        photos_done_fab.setOnClickListener{
            onPhotosApprovedClicked.onNext(Unit)
        }

        bind(onPhotosApprovedClicked.withLatestFrom(state.editorPhotos)) { (_, photos) ->
                activity.apply {
                    // Each photo falls back to its original URI if it was never cropped, so the
                    // result keeps one entry per photo in list order.
                    setResult(
                        Activity.RESULT_OK, Intent().putExtra(
                            PhotoEditorGalleryActivity.RESULT_PHOTO_URIS, photos.map { it.editedUri ?: it.originalUri }.toTypedArray()
                        )
                    )
                    finish()
                }

        }
        // Every state change replaces the pager adapter but keeps the current index, so after
        // cropping the photo at index 2 the pager stays on index 2.
        bind(state.editorPhotos) { photos ->
                showArticleGallery(photos, photo_pager.currentItem)
                // A single photo needs no preview strip, so it is hidden.
                photos_preview_rw.beVisibleIf(photos.size > 1)
                photos_preview_rw.showOnlyChanged(photos.mapIndexed{i,t ->
                    showAs(R.layout.item_photo_edit_preview,t){
                        findViewById<ImageView>(R.id.item_photo_preview_iw).load(t.editedUri ?: t.originalUri)
                        // Tapping preview i moves the pager to page i.
                        setOnClickListener{this@photoEditorGalleryView.photo_pager.setCurrentItem(i)}
                    }
                })
        }


        // Crops the original, not any earlier edit, of the page on screen into a temp file named
        // after its last path segment. The output is capped at 1920 by 1920, and the result goes
        // to the activity's onActivityResult.
        bind(onEditPhotoClicked.withLatestFrom(state.editorPhotos)) { (_, photos) ->
            val photo = photos[photo_pager.currentItem].originalUri
            val suffix = photo.lastPathSegment
            // A URI with no path segment skips cropping without any feedback.
            if (suffix != null) {
                val imageFile = context.createTempPhotoFile(suffix)
                UCrop.of(
                    photo,
                    Uri.fromFile(imageFile)
                ).withMaxResultSize(1920, 1920)
                    .start(activity)
            }

        }


    }
}

/**
 * Clears old page listeners before adding one, so repeated rebuilds do not pile them up. The added
 * listener has empty callbacks.
 */
fun View.showArticleGallery(urls:List<EditorPhoto>, initialPosition: Int) {
    photo_pager.setAdapter(GalleryAdapter(urls))
    photo_pager.clearOnPageChangeListeners()
    // Setting the item after the new adapter lets ViewPager clamp an index past the new page
    // count.
    photo_pager.setCurrentItem(initialPosition)
    photo_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    })

}
