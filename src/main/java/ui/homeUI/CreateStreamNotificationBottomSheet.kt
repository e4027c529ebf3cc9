/*
 * Shows a stream-join invitation in a bottom sheet. bindStreamNotificationAction listens to
 * streamNotificationObservable and, while the activity is resumed, sends a LoadNotification
 * request. When state.notificationDetail then emits a notification with a new id, it is paired
 * with the latest stream notification, and a JOIN_STREAM_INVITATION type opens a sheet from
 * createStreamNotificationBottomSheet. That sheet renders a single notification item: its accept
 * action calls onAccept and then dismisses the sheet, and its other action only dismisses it.
 */
package ui.homeUI

import android.view.View
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.konektr.android.R
import common.extensions.activity
import common.extensions.inflate
import common.extensions.value
import common.whenAttached
import core.Notification
import core.NotificationType
import core.UserMsg
import core.UserType
import core.send
import core.state
import io.reactivex.rxkotlin.withLatestFrom
import kotlinx.android.synthetic.main.dialog_stream_notification.*
import ui.streamNotificationObservable

fun View.createStreamNotificationBottomSheet(
    notification: Notification,
    onAccept: (Notification) -> Unit = {}
): BottomSheetDialog {
    val dialog = BottomSheetDialog(this.activity, R.style.AppBottomSheetDialogTheme)
    val contentView = inflate(R.layout.dialog_stream_notification) {
        // Removes the dimmed backdrop, so the screen behind the sheet stays fully visible.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        whenAttached {
            // Only the first session value is used, so the item is built once and is not rebuilt
            // on later session changes.
            val sessionObservable = state.session.take(1)
            bind(sessionObservable) {
                val user = it.userOrNull
                dialog.notification_rv.show(
                    listOf(
                        this@inflate.notificationItem(
                            notification,
                            user?.userType ?: UserType.BASIC,
                            {
                                onAccept(notification)
                                dialog.dismiss()
                            }
                        ) { dialog.dismiss() }
                    )
                )
            }
        }
    }
    dialog.setContentView(contentView)
    // Opens fully expanded rather than at the collapsed peek height.
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
    return dialog
}

fun View.bindStreamNotificationAction(onAccept: (Notification) -> Unit = {}) {
    whenAttached {
        bind(streamNotificationObservable) {
            // Skips the load request when the activity is below RESUMED, for example while it is
            // in the background.
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                send(UserMsg.LoadNotification(it))
            }
        }

        // Comparing by id means a re-emission of the same notification cannot reopen the sheet.
        // Because of withLatestFrom, details emitted before any stream notification are dropped.
        bind(state.notificationDetail.value().distinctUntilChanged { old, new -> old.id == new.id }.withLatestFrom(streamNotificationObservable)) { (notificationOpt, _) ->
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // Only invitations to join a stream open a sheet; every other type is ignored.
                when(notificationOpt.type) {
                    NotificationType.JOIN_STREAM_INVITATION -> {
                        createStreamNotificationBottomSheet(notificationOpt, onAccept).show()
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
