/*
 * Observer for banner state paired with a set of integers: when the state holds a value it logs
 * the banner list data; other states and the set are ignored.
 */
package ui.homeUI

import android.util.Log
import common.DataBundle
import common.NestedScope
import common.State
import core.ApiError
import core.Banners

internal object DiscoverBanners : Function2<NestedScope, Pair<State<ApiError, DataBundle<List<Banners>>>, Set<Int>>, Unit> {
    override fun invoke(
        bindNested: NestedScope,
        bannerResult: Pair<State<ApiError, DataBundle<List<Banners>>>, Set<Int>>
    ) {
        val bannersListMessage = bannerResult.first
        if (bannersListMessage is State.Value) {
            Log.d("bannersListMessage", bannersListMessage.value.data.toString())
        }
    }
}
