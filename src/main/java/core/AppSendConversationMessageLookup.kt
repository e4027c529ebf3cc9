/*
 * Selector that gives the message-sending state for the captured user id, falling back to
 * State.Null when sendConversationMessage holds no entry for that user.
 */
package core

import common.DataBundle
import common.State

import kotlin.Unit
import kotlin.jvm.internal.Lambda

internal class AppSendConversationMessageLookup(mUserId: UserId) : Lambda<State<ApiError, DataBundle<Unit>>>(1), Function1<AppState, State<ApiError, DataBundle<Unit>>> {

	private val userId = mUserId
	override fun invoke(p1: AppState): State<ApiError, DataBundle<Unit>> {
		return p1.sendConversationMessage[userId] ?: State.Null
	}
}
