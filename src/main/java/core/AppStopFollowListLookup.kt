/*
 * Selector that collects every value of the stopFollow map into a list in the map's iteration
 * order, dropping the keys; an empty map gives an empty list.
 */
package core

import common.DataBundle
import common.State

import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal object AppStopFollowListLookup : Lambda<List<State<ApiError, DataBundle<Unit>>>>(1), Function1<AppState, List<State<ApiError, DataBundle<Unit>>>> {
	override fun invoke(p1: AppState): List<State<ApiError, DataBundle<Unit>>> {
		return p1.stopFollow.map {
			it.value
		}
	}
}
