/*
 * Pager adapter that turns a list of photo strings into zoomable pages, each inside a
 * flick-to-dismiss layout. instantiateItem inflates a page, loads the photo for its position and
 * wires a gesture listener whose dismissal finishes the hosting activity. Pages are added to and
 * removed from the container directly, and the page view itself is the key object the pager
 * compares.
 */
package ui.articlesUI

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.konektr.android.R

import common.extensions.activity
import common.extensions.inflate
import common.extensions.load

import me.saket.flick.ContentSizeProvider2
import me.saket.flick.FlickCallbacks
import me.saket.flick.FlickDismissLayout
import me.saket.flick.FlickGestureListener

import zoomable.ZoomableDraweeView

internal class ArticleDetailGalleryAdapter(val photos: List<String>) : PagerAdapter() {

	override fun instantiateItem(container: ViewGroup, position: Int): View {
		val view = container.inflate(R.layout.article_detail_gallery_item)

		val callbacks = object : FlickCallbacks {
			override fun onFlickDismiss(animationDuration: Long) {
				view.findViewById<FlickDismissLayout>(R.id.flick_dismiss_layout)
					.postDelayed({
						view.activity.finish()
					}, animationDuration)
			}

			override fun onMove(moveRatio: Float) {
			}
		}

		view.findViewById<ZoomableDraweeView>(R.id.article_gallery_item_image).load(photos[position])

		view.findViewById<FlickDismissLayout>(R.id.flick_dismiss_layout)
			.setGestureListener(FlickGestureListener(
				view.findViewById<FlickDismissLayout>(R.id.flick_dismiss_layout).context,
				ContentSizeProvider2 {
					view.findViewById<ZoomableDraweeView>(R.id.article_gallery_item_image).height
				},
				callbacks
			))


		container.addView(view)
		return view
	}

	override fun getCount(): Int = photos.size

	override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
		container.removeView(obj as View)
	}

	override fun isViewFromObject(view: View, obj: Any): Boolean = (view === obj)
}
