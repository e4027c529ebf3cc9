/*
 * Shows a publisher's images as a grid on a screen of its own. The starter serializes the URL list
 * to JSON in a single string extra. Once the view is attached, publisherGalleryView decodes that
 * list, tags each URL with its position and whether it is the final one, and fills the grid with
 * one cell per image. Each cell chooses its margins from its position and, when tapped, opens the
 * image detail screen at that index.
 */
package ui.publisherUI

import android.content.Intent
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import app.common.extensions.load
import com.google.gson.reflect.TypeToken
import com.konektr.android.R
import common.ListItem
import common.RecyclerGridView
import common.extensions.activity
import common.extensions.color
import common.extensions.intentString
import common.extensions.px
import common.showAs
import common.whenAttached
import core.gson
import ui.InsetToolbar

const val PUBLISHER_DETAIL_GALLERY_EXTRA =
    "publisher_detail_gallery_extra"

fun View.startPublisherGalleryActivity(imageUrls: List<String>) {
    context.startActivity(
        Intent(context, PublisherGalleryActivity::class.java).apply {
            putExtra(
                PUBLISHER_DETAIL_GALLERY_EXTRA,
                gson.toJson(imageUrls)
            )
        }
    )
}

fun View.publisherGalleryView() {
    whenAttached {
        findViewById<InsetToolbar>(R.id.publisher_detail_gallery_toolbar).navigationIcon?.mutate()?.setColorFilter(
            color(R.color.textLila2),
            PorterDuff.Mode.SRC_IN
        )
        findViewById<InsetToolbar>(R.id.publisher_detail_gallery_toolbar).setNavigationOnClickListener {
            activity.finish()
        }
        // The "[]" default means a missing extra decodes to an empty list and shows an empty grid;
        // index + 1 == size marks only the final URL as last, so with 5 images only index 4 is
        // last.
        gson.fromJson<List<String>>(
            intentString(PUBLISHER_DETAIL_GALLERY_EXTRA, "[]"),
            object : TypeToken<List<String>>() {}.type
        ).let { publisherImagesUrl ->
            publisherImagesUrl.mapIndexed { index, s ->
                PublisherGalleryItem(
                    s,
                    index,
                    index + 1 == publisherImagesUrl.size
                )
            }.let {
                findViewById<RecyclerGridView>(R.id.publisher_detail_gallery_detail_recycler).show(
                    it.map {
                        // Every cell receives the full URL list, so a tap can open the detail
                        // screen over all the images rather than just one.
                        showGalleryItem(it, publisherImagesUrl)
                    }
                )
            }
        }
    }
}

fun View.showGalleryItem(
    item: PublisherGalleryItem,
    publisherImagesUrl: List<String>
): ListItem = R.layout.publisher_detail_gallery_item.showAs {
    findViewById<ImageView>(R.id.publisher_detail_gallery_recycler_item_image).apply {
        load(item.image)
    }
    // Even indexes get a 16 left and 8 right margin, and odd indexes mirror this with 8 left and
    // 16 right.
    if (item.index % 2 == 0) {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Only the last cell gets a 32 bottom margin; with 5 images, index 4 is even and gets (16,
        // 16, 8, 32).
        if (!item.isLast) {
            params.setMargins(px(16), px(16), px(8), px(0))
        } else {
            params.setMargins(px(16), px(16), px(8), px(32))
        }
        // Fresh LayoutParams are set on every bind, so a recycled cell never keeps the margins of
        // an earlier position.
        findViewById<LinearLayout>(R.id.publisher_detail_gallery_item_root).apply {
            layoutParams = params
        }
    } else {
        val params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        if (!item.isLast) {
            params.setMargins(px(8), px(16), px(16), px(0))
        } else {
            params.setMargins(px(8), px(16), px(16), px(32))
        }
        findViewById<LinearLayout>(R.id.publisher_detail_gallery_item_root).apply {
            layoutParams = params
        }
    }
    // The listener captures this item's index, so the detail screen opens on the tapped image.
    findViewById<CardView>(R.id.publisher_detail_gallery_item_click).setOnClickListener {
        startPublisherGalleryDetailActivity(publisherImagesUrl, item.index)
    }
}
