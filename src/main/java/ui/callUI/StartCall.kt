package ui.callUI

import android.content.Intent
import android.view.View
import core.ArticlePublisher
import core.UserId
import core.UserType

// Extras of an outgoing call; CallActivity's view reads them (extra_receiving false: this side calls).
const val CALL_USER_ID_EXTRA = "extra_call_user_id"
const val CALL_USERNAME_EXTRA = "extra_call_username"
const val CALL_USER_TYPE_EXTRA = "extra_call_user_type"
const val CALL_USER_IMAGE_EXTRA = "extra_call_user_image"
const val CALL_CREDITS_EXTRA = "extra_call_credits"

/**
 * The last value is the caller's credits when already loaded (the callers pass them or null).
 */
fun View.startCallActivity(userId: UserId, username: String, userType: UserType, userImage: String?, contactId: Int?) {
    context.startActivity(Intent(context, CallActivity::class.java).apply {
        putExtra(CALL_USER_ID_EXTRA, userId.id)
        putExtra(CALL_USERNAME_EXTRA, username)
        putExtra(CALL_USER_TYPE_EXTRA, userType.name)
        putExtra(CALL_USER_IMAGE_EXTRA, userImage)
        contactId?.let { putExtra(CALL_CREDITS_EXTRA, it) }
        putExtra("extra_receiving", false)
    })
}

fun View.startCallActivity(publisher: ArticlePublisher, credits: Int?) =
    startCallActivity(publisher.id, publisher.username, UserType.PUBLISHER, publisher.image, credits)
