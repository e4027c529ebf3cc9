/*
 * Opens the article detail screen for the notification's article when clicked, passing its id even
 * when it is null.
 */
package ui.homeUI

import android.view.View
import common.extensions.activity
import core.Notification
import ui.articlesUI.startArticleDetailActivity

internal class BaseNotificationArticleClickListener(
        private val anchor: View,
        private val notificationData: Notification
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        anchor.activity.startArticleDetailActivity(notificationData.article?.id)
    }
}
