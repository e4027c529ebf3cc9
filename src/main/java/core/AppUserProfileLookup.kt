/*
 * Selector that returns the profile state stored under the captured user id, or State.Null when
 * userProfiles has no entry for that user.
 */
package core

import common.DataBundle
import common.State

import kotlin.jvm.internal.Lambda

internal class AppUserProfileLookup(mUserId: UserId) : Lambda<State<ApiError, DataBundle<User>>>(1), Function1<AppState, State<ApiError, DataBundle<User>>> {

	private val userId = mUserId
	override fun invoke(p1: AppState): State<ApiError, DataBundle<User>> {
		return p1.userProfiles[userId] ?: State.Null
	}
}
