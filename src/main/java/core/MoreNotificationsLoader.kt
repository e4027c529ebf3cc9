/*
 * Builds the IO that loads the next notifications page, taking the type from the already loaded
 * data and the offset from the load-more state, and wraps the reply in
 * UserMsg.MoreNotificationsLoaded.
 */
package core

import common.DataLoadMore
import common.Either
import common.Http
import common.HttpError
import common.IO

import okhttp3.Response

internal class MoreNotificationsLoader(
    private val http: (Http) -> Either<HttpError, Response>,
    private val token: Token
) : (DataLoadMore<NotificationList>) -> IO<Msg> {
    override fun invoke(it: DataLoadMore<NotificationList>): IO<Msg> {
        return getNotificationsList(
            http,
            token,
            it.dataBundle.data.type,
            NOTIFICATIONS_LIMIT,
            it.offset,
            UserMsg::MoreNotificationsLoaded
        )
    }
}
