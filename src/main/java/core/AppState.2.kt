/*
 * Dispatches one message to the state update function for its message family and returns the
 * resulting state with an IO effect that may yield further messages.
 */
package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import okhttp3.Response
import video.updateVideos

fun updateAppState(
    http: (Http) -> Either<HttpError, Response>,
    state: AppState,
    message: Msg,
    app: App
): Pair<AppState, IO<Msg>> {
    // The when has no else branch, so it compiles only while every Msg subtype has a case; adding
    // a new message type requires adding a branch here.
    return when (message) {
        is UserMsg -> state.updateUser(http, message, app)
        is ArticlesMsg -> state.updateArticles(http, message, app)
        is ArticlesFormMsg -> state.updateArticleForm(http, message, app)
        is PhotoEditorMsg -> state.updatePhotoEditorGallery(http, message)
        is PublisherMsg -> state.updatePublisher(http, message)
        is ConversationMsg -> state.updateConversations(http, message)
        is PushNotificationsMsg -> state.updatePushNotifications(http, message)
        is CallMsg -> state.updateCall(http, message)
        is PurchaseMsg -> state.updateBilling(http, message, app)
        is SearchMsg -> state.updateSearch(http, message, app)
        is StatisticMsg -> state.updateStatistics(http, message)
        is DocumentMsg -> state.updateDocuments(http, message)
        is RoomsMsg -> state.updateRooms(http, message, app)
        is VideosMsg -> state.updateVideos(http, message)
    }
}
