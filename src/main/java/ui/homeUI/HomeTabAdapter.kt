/*
 * Pages through HOME_DESTINATIONS. Each page inflates its destination's layout, passes the new
 * view to that destination's view callback and then adds it to the container. The number of pages
 * equals the list size.
 */
package ui.homeUI

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import common.extensions.inflate
import io.reactivex.Observable

class HomeTabAdapter(
    private val showTab: () -> Unit,
    private val resumed: Observable<Unit>
) :
    PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        return HOME_DESTINATIONS[position].run {
            // The elvis throws only when inflate yields null.
            container.inflate(layoutRes).also { view ->
                this.view.invoke(view)
                container.addView(view)
            }
                ?: throw RuntimeException("No more pages here in ${this@HomeTabAdapter.javaClass.simpleName}")
        }
    }

    override fun getCount(): Int = HOME_DESTINATIONS.size

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The returned view doubles as the page key, so identity comparison suffices.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }
}
