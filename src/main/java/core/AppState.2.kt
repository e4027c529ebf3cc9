package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response
import unnamed.updateVideos

/**
 * Routes each message to its feature's update and returns the new state plus an IO effect that may
 * emit further messages. With no else branch, a new Msg subtype lacking a branch here fails to
 * compile.
 */
fun updateAppState(
    http: (Http) -> Either<HttpError, Response>,
    state: AppState,
    message: Msg,
    app: App
): Pair<AppState, IO<Msg>> {
    return when (message) {
        is UserMsg -> updateUser(state, http, message, app)
        is ArticlesMsg -> updateArticles(state, http, message, app)
        is ArticlesFormMsg -> updateArticleForm(state, http, message, app)
        is PhotoEditorMsg -> updatePhotoEditorGallery(state, http, message)
        is PublisherMsg -> updatePublisher(state, http, message)
        is ConversationMsg -> updateConversations(state, http, message)
        is PushNotificationsMsg -> state.updatePushNotifications(http, message)
        is CallMsg -> updateCall(state, http, message)
        is PurchaseMsg -> state.updateBilling(http, message, app)
        is SearchMsg -> updateSearch(state, http, message, app)
        is StatisticMsg -> updateStatistics(state, http, message)
        is DocumentMsg -> updateDocuments(state, http, message)
        is RoomsMsg -> updateRooms(state, http, message, app)
        is VideosMsg -> updateVideos(state, http, message)
    }
}
