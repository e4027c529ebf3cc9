package ui.homeUI

import android.view.View
import common.extensions.activity
import core.Notification
import ui.articlesUI.startArticleDetailActivity

private class BaseNotificationArticleClickListener(
        private val anchor: View,
        private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // A notification without an article passes a null id on unchanged.
        startArticleDetailActivity(anchor.activity, notificationData.article?.id)
    }
}
