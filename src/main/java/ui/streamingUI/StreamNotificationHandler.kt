/*
 * Handles stream notifications by calling the view's finish extension only for join-stream
 * invitations. Every other type is ignored.
 */
package ui.streamingUI

import android.view.View

import common.extensions.finish

import core.Notification
import core.NotificationType

internal class StreamNotificationHandler(private val view: View) : (Notification) -> Unit {
		override fun invoke(streamNotification: Notification) {
				return when (streamNotification.type) {
						NotificationType.JOIN_STREAM_INVITATION -> {
								view.finish()
						}
						else -> Unit
				}
		}

}
