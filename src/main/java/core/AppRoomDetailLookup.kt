/*
 * Selector that returns the room detail state stored under the captured room id, or State.Null
 * when roomDetails has no entry for it.
 */
package core

import common.DataBundle
import common.State

import kotlin.jvm.internal.Lambda

internal class AppRoomDetailLookup(mId: Long) : Lambda<State<ApiError, DataBundle<RoomItem>>>(1), Function1<AppState, State<ApiError, DataBundle<RoomItem>>> {

	private val id = mId
	override fun invoke(p1: AppState): State<ApiError, DataBundle<RoomItem>> {
		return p1.roomDetails[id] ?: State.Null
	}
}
