package ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.konektr.android.R
import common.extensions.contentView
import common.extensions.intentString

class ConversationDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView(R.layout.conversation_detail, View::conversationDetailView)
    }

    // While this conversation is on screen its pushes reload it instead of showing a notification.
    override fun onResume() {
        super.onResume()
        intentString(CONVERSATION_DETAIL_USER_ID)?.let { addPushNotificationFilter(NotificationFilter.MessageNotificationFilter(it)) }
    }

    override fun onPause() {
        super.onPause()
        intentString(CONVERSATION_DETAIL_USER_ID)?.let { removePushNotificationFilter(NotificationFilter.MessageNotificationFilter(it)) }
    }

    /**
     * The language picker (request code 12) sets the shared translation key and fetches its model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12 && resultCode == RESULT_OK) {
            data?.getStringExtra("language_key")?.let {
                key = it
                downloadModelBefore(it)
            }
        }
    }
}
