/*
 * Pages through VIEWPAGER_DESTINATIONS. Each page inflates its destination's layout, stores the
 * view on the destination, calls onAttach and adds it to the container.
 */
package ui.homeUI

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import common.extensions.inflate

class HomeAdapter : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        return VIEWPAGER_DESTINATIONS[position].run {
            // The elvis throws only when inflate yields null.
            container.inflate(layoutRes).also { view ->
                this.view = view
                onAttach(view)
                container.addView(view)
            } ?: throw RuntimeException("No more pages here in ${this@HomeAdapter.javaClass.simpleName}")
        }
    }

    override fun getCount(): Int = VIEWPAGER_DESTINATIONS.size

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // The page key is the view itself, as instantiateItem returns it.
        return view == obj
    }
}
