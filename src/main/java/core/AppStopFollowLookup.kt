/*
 * Selector that returns the stop-follow state for the captured publisher id, or State.Null when
 * stopFollow holds nothing for that publisher yet.
 */
package core

import common.DataBundle
import common.State

import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class AppStopFollowLookup(mPublisherId: UserId) : Lambda<State<ApiError, DataBundle<Unit>>>(1), Function1<AppState, State<ApiError, DataBundle<Unit>>> {

	private val publisherId = mPublisherId
	override fun invoke(p1: AppState): State<ApiError, DataBundle<Unit>> {
		return p1.stopFollow[publisherId] ?: State.Null
	}
}
