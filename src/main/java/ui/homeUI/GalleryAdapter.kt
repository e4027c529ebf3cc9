/*
 * Pages through photos as images, inflating one gallery item per position. instantiateItem adds
 * the page to the container and returns the view itself as the page key. destroyItem removes that
 * same view, and isViewFromObject matches pages by equality.
 */
package ui.homeUI

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.konektr.android.R
import common.extensions.inflate
import common.extensions.load
import core.EditorPhoto
import kotlinx.android.synthetic.main.article_detail_gallery_item.view.*

internal class GalleryAdapter(
    val photos: List<EditorPhoto>
) : PagerAdapter() {
    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val itemView = container.inflate(R.layout.article_detail_gallery_item)
        val imageView = itemView.article_gallery_item_image

        val photo = photos.get(position)

        // Uses the edited image when there is one, otherwise the original.
        imageView.load(photo.editedUri ?: photo.originalUri)

        container.addView(itemView)

        return itemView
    }

    override fun getCount(): Int {
        return this.photos.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
