/*
 * Shows article images in a full-screen paged gallery. The launcher functions pack the URL list as
 * JSON, a start position and an optional premium-locked flag into an Intent. Once the view is
 * attached, articleDetailGallery reads these extras back, wires the toolbar back button and passes
 * the values to showArticleGallery. That function fills the pager and keeps an "n/total" counter
 * in step with the selected page.
 */
package ui.articlesUI

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.konektr.android.R

import common.GalleryPager
import common.extensions.beVisibleIf
import common.extensions.color
import common.extensions.finish
import common.extensions.intentBool
import common.extensions.intentInt
import common.extensions.intentString
import common.whenAttached

import core.gson

import java.io.Serializable

import ui.InsetToolbar

/**
 * These extra keys are shared by the launchers and by articleDetailGallery, so renaming one on
 * either side breaks the hand-off.
 */
const val ARTICLE_GALLERY_EXTRA = "article_gallery_extra"
const val POSITION_EXTRA = "position_extra"
const val PREMIUM_CONTENT_LOCKED = "premiumContentLocked"

/**
 * The flag is cast to Serializable? so that a null flag can still be stored as an extra.
 */
fun Activity.startArticleGalleryActivity(imageUrls: List<String>, initPosition: Int = 0, premiumContentLocked : Boolean?) {
    Intent(this, ArticleDetailGalleryActivity::class.java).apply {
        putExtra(ARTICLE_GALLERY_EXTRA, gson.toJson(imageUrls))
        putExtra(POSITION_EXTRA, initPosition)
        putExtra(PREMIUM_CONTENT_LOCKED, premiumContentLocked as Serializable?)
        putExtra(ARTICLE_GALLERY_EXTRA, gson.toJson(imageUrls))
        putExtra(POSITION_EXTRA, initPosition)
        putExtra(PREMIUM_CONTENT_LOCKED, premiumContentLocked as Serializable?)
    }.let { startActivity(it) }
}

/**
 * This variant puts no premium extra into the Intent.
 */
fun Activity.startArticleGalleryActivity(imageUrls: List<String>, initPosition: Int = 0) {
    Intent(this, ArticleDetailGalleryActivity::class.java).apply {
        putExtra(ARTICLE_GALLERY_EXTRA, gson.toJson(imageUrls))
        putExtra(POSITION_EXTRA, initPosition)
        putExtra(ARTICLE_GALLERY_EXTRA, gson.toJson(imageUrls))
        putExtra(POSITION_EXTRA, initPosition)
    }.let { startActivity(it) }
}


fun View.articleDetailGallery() {
    whenAttached {
        findViewById<InsetToolbar>(R.id.article_gallery_toolbar).navigationIcon?.mutate()?.setColorFilter(color(R.color.white), PorterDuff.Mode.SRC_ATOP)
        findViewById<InsetToolbar>(R.id.article_gallery_toolbar).setNavigationOnClickListener { finish() }

        // The "[]" default makes a missing extra parse to an empty list.
        val urls: List<String> = gson.fromJson(intentString(ARTICLE_GALLERY_EXTRA, "[]"), (object : TypeToken<List<String>>() {}).type)
        val position = intentInt(POSITION_EXTRA)
        val premiumContentLocked = intentBool(PREMIUM_CONTENT_LOCKED)
        // A null position falls back to the first page.
        showArticleGallery(urls, position ?: 0, premiumContentLocked)
    }
}

fun View.showArticleGallery(urls: List<String>, initialPosition : Int, premiumContentLocked: Boolean?) {
    findViewById<TextView>(R.id.images_count).beVisibleIf(urls.size > 1)
    Log.d("premiumContentLocked", premiumContentLocked.toString())
    // A locked gallery gets an adapter holding only the first URL. A null flag shows every URL,
    // the same as false.
    if (premiumContentLocked != null) {
        if (premiumContentLocked) {
            findViewById<GalleryPager>(R.id.photo_preview_photos).adapter = ArticleDetailGalleryAdapter(urls.take(1))
        } else {
            findViewById<GalleryPager>(R.id.photo_preview_photos).adapter = ArticleDetailGalleryAdapter(urls)
        }
    } else {
        findViewById<GalleryPager>(R.id.photo_preview_photos).adapter = ArticleDetailGalleryAdapter(urls)
    }
    // Old listeners are cleared before one is added, so repeated calls do not stack counter
    // updaters.
    findViewById<GalleryPager>(R.id.photo_preview_photos).clearOnPageChangeListeners()
    findViewById<GalleryPager>(R.id.photo_preview_photos).currentItem = initialPosition
    // The counter reads the pager's current item rather than the argument, so it matches the page
    // shown. For example, item 2 of 5 URLs gives "3/5".
    findViewById<TextView>(R.id.images_count).text = "${findViewById<GalleryPager>(R.id.photo_preview_photos).currentItem + 1}/${urls.size}"
    findViewById<GalleryPager>(R.id.photo_preview_photos).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        // Pages are zero-based, so page 0 of 4 URLs shows "1/4".
        override fun onPageSelected(position: Int) {
            findViewById<TextView>(R.id.images_count).text = "${position + 1}/${urls.size}"
        }
    })
}
