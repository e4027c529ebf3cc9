/*
 * Opens a full-screen gallery activity for a list of image URLs and builds its view. The caller
 * serializes the URLs to JSON and stores them with a start index in intent extras. When the view
 * attaches, they are read back and shown in a pager, with a "current/total" counter kept in step
 * with page changes.
 */
package ui.publisherUI

import android.content.Intent
import android.graphics.PorterDuff
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.konektr.android.R

import common.GalleryPager
import common.whenAttached
import common.extensions.activity
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.intentInt
import common.extensions.intentString

import core.gson

import ui.InsetToolbar
import ui.articlesUI.ArticleDetailGalleryAdapter

const val PUBLISHER_GALLERY_DETAIL_EXTRA = "publisher_gallery_detail_extra"
const val PUBLISHER_GALLERY_DETAIL_INDEX_EXTRA = "publisher_gallery_detail_index_extra"

fun View.startPublisherGalleryDetailActivity(galleryImageUrls: List<String>, index: Int) {
    context.startActivity(Intent(context, PublisherGalleryDetailActivity::class.java).apply {
        // The list travels as one JSON string extra, and the view later parses it back with a
        // List<String> TypeToken.
        putExtra(PUBLISHER_GALLERY_DETAIL_EXTRA, gson.toJson(galleryImageUrls))
        putExtra(PUBLISHER_GALLERY_DETAIL_INDEX_EXTRA, index)
    })
}

fun View.publisherGalleryDetailView() = whenAttached {
    // mutate() keeps the white tint from altering other users of the same drawable.
    findViewById<InsetToolbar>(R.id.gallery_image_detail_toolbar).navigationIcon?.mutate()
        ?.setColorFilter(color(R.color.white), PorterDuff.Mode.SRC_ATOP)
    findViewById<InsetToolbar>(R.id.gallery_image_detail_toolbar).setNavigationOnClickListener { activity.finish() }

    // A missing extra falls back to "[]", so the pager gets an empty list.
    val galleryImageUrls: List<String> = gson.fromJson(
        intentString(PUBLISHER_GALLERY_DETAIL_EXTRA, "[]"), object : TypeToken<List<String>>() {}.type
    )
    val index = intentInt(PUBLISHER_GALLERY_DETAIL_INDEX_EXTRA, 0)

    showPublisherGallery(galleryImageUrls, index)
}

fun View.showPublisherGallery(urls: List<String>, index: Int) {
    // The counter is hidden for zero or one URL.
    findViewById<TextView>(R.id.gallery_images_count).beVisibleIf(urls.size > 1)
    findViewById<GalleryPager>(R.id.gallery_photo_preview_photos).adapter = ArticleDetailGalleryAdapter(urls)
    // Clearing first stops repeated calls from stacking extra counter listeners.
    findViewById<GalleryPager>(R.id.gallery_photo_preview_photos).clearOnPageChangeListeners()
    findViewById<GalleryPager>(R.id.gallery_photo_preview_photos).currentItem = index

    // The listener is added only after the start page is set, so the first label is written here,
    // e.g. index 2 of 5 URLs reads "3/5".
    findViewById<TextView>(R.id.gallery_images_count).text =
        "${findViewById<GalleryPager>(R.id.gallery_photo_preview_photos).currentItem + 1}/${urls.size}"
    findViewById<GalleryPager>(R.id.gallery_photo_preview_photos).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) = Unit

        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) = Unit

        override fun onPageSelected(position: Int) {
            // Pager positions are 0-based but the label shows 1-based numbers.
            findViewById<TextView>(R.id.gallery_images_count).text = "${position + 1}/${urls.size}"
        }
    })
}
