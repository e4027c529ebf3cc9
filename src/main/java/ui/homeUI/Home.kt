package ui.homeUI

import android.view.View
import com.konektr.android.R
import common.NoSwipePager
import common.whenAttached
import common.extensions.activity
import common.extensions.string
import io.reactivex.Observable
import ui.TabLayoutView

/**
 * The home tabs in tab-bar order; startHomeActivityOnSecondTab opens index 1, the profile.
 */
val HOME_DESTINATIONS = listOf(
    HomeDestination(R.layout.home_viewpager) { it.viewpager() },
    HomeDestination(R.layout.home_profile) { it.profile() },
    HomeDestination(R.layout.home_notification) { it.notification() }
)

/**
 * Binds the home layout: the tab bar switches the pages, and on every resume a tab asked for in
 * the intent (EXTRA_HOME_TAB) is selected once.
 */
fun View.homeView(resumed: Observable<Unit>) = whenAttached {
    val pager = findViewById<NoSwipePager>(R.id.home_pager)
    val tabs = findViewById<TabLayoutView>(R.id.home_tab)
    pager.offscreenPageLimit = HOME_DESTINATIONS.size - 1
    pager.adapter = HomeTabAdapter({ pager.currentItem = tabs.currentItem() }, resumed)
    tabs.setItems(listOf(string(R.string.home_tab_home), string(R.string.home_tab_profile), string(R.string.home_tab_notifications)))
    tabs.onItemSelectedListener = { pager.currentItem = it }
    bind(resumed.startWith(Unit)) {
        activity.intent.getIntExtra(EXTRA_HOME_TAB, -1).takeIf { it >= 0 }?.let {
            activity.intent.removeExtra(EXTRA_HOME_TAB)
            tabs.selectItem(it)
        }
    }
}
