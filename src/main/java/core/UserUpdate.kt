/*
 * Reduces each UserMsg to a new AppState and the IO to run next, using the request builders of
 * UserRequests. A request message puts its field into a loading state with load, loadData or
 * cleanLoad, which returns the new state together with the IO. The matching result message stores
 * the outcome with loadFinished or its paged variants. Login, registration, recovery, password,
 * logout and tip results then send a reset message that puts their field back to State.Null. Paged
 * lists combine a full-page check, a count and a merger when more items arrive.
 */
package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.State
import common.appendData
import common.cleanLoad
import common.cleanLoadFinished
import common.io
import common.ios
import common.jsonBody
import common.load
import common.loadData
import common.loadDataFinished
import common.loadFinished
import common.loadMore
import common.loadMoreFinished
import common.map
import common.noIo
import common.extensions.preferences
import okhttp3.Response
import java.util.TimeZone

/**
 * Requests set their field Loading and answer with their result message, which stores the
 * outcome. A login, social login or registration that succeeds becomes the session. The requests
 * made before anyone is logged in (registration, logins, password recovery, redeem currencies)
 * carry an empty token.
 */
fun AppState.updateUser(
    http: (Http) -> Either<HttpError, Response>,
    m: UserMsg,
    app: App
): Pair<AppState, IO<Msg>> = when (m) {
    is UserMsg.LoadCurrentUserProfile -> withToken { token ->
        userProfile.load({ true }, getCurrentUserProfile(http, token, UserMsg::CurrentUserProfileLoaded))
            .let { (s, io) -> copy(userProfile = s) to io }
    }
    is UserMsg.CurrentUserProfileLoaded -> copy(userProfile = userProfile.loadFinished(m.result)) to noIo
    is UserMsg.LoadPublisherInfo -> withToken { token ->
        publisherInfo.load({ true }, getPublisherInfo(http, m.publisherId, token, UserMsg::PublisherInfoLoaded))
            .let { (s, io) -> copy(publisherInfo = s) to io }
    }
    is UserMsg.PublisherInfoLoaded -> copy(publisherInfo = publisherInfo.loadFinished(m.result)) to noIo
    is UserMsg.LoadUserProfile -> withToken { token ->
        (userProfiles[m.userId] ?: State.Null).load({ true }, getUserProfile(http, m.userId, token, UserProfileLoadedMsg(m)))
            .let { (s, io) -> copy(userProfiles = userProfiles + (m.userId to s)) to io }
    }
    is UserMsg.UserProfileLoaded ->
        copy(userProfiles = userProfiles + (m.userId to (userProfiles[m.userId] ?: State.Null).loadFinished(m.result))) to noIo

    is UserMsg.UpdateSession -> copy(session = sessionOf(m.token, m.userType, m.userData)) to noIo
    is UserMsg.ResetSession -> copy(session = Session.Undefined(UserType.UNDEFINED)) to noIo

    is UserMsg.RegisterUser -> registration.load({ true }, sessionRequest(
        http, "user/register",
        if (m.userData is RegistrationData.PublisherRegistrationData)
            RegisterBodyBuilder(m.userData, TimeZone.getDefault().id, deviceId, getAuthorizationData(), fcmToken)
        else RegisterBody(m.userData, TimeZone.getDefault().id),
        anyToken, RegisteredMsgFactory
    )).let { (s, io) -> copy(registration = s) to io }
    is UserMsg.UserRegistered ->
        copy(registration = registration.loadFinished(m.result), session = m.result.sessionOr(session)) to io(ResetRegisterMsg)
    is UserMsg.ResetRegister -> copy(registration = State.Null) to noIo

    is UserMsg.LoginUser -> login.load({ true }, sessionRequest(http, "user/login", LoginBody(m.userData), anyToken, UserLoggedMsg))
        .let { (s, io) -> copy(login = s) to io }
    is UserMsg.UserLogged ->
        copy(login = login.loadFinished(m.result), session = m.result.sessionOr(session)) to io(ResetLoginMsgFactory)
    is UserMsg.ResetLogin -> copy(login = State.Null) to noIo

    is UserMsg.FBLoginUser -> fbLogin.load({ true }, sessionRequest(
        http, "user/login/facebook", FacebookLoginBody(m.fbToken, TimeZone.getDefault().id, m.articleId), anyToken, FbLoggedMsgFactory
    )).let { (s, io) -> copy(fbLogin = s) to io }
    is UserMsg.UserFBLogged ->
        copy(fbLogin = fbLogin.loadFinished(m.result), session = m.result.sessionOr(session)) to io(ResetFbLoginMsgFactory)
    is UserMsg.ResetFBLogin -> copy(fbLogin = State.Null) to noIo

    is UserMsg.GLoginUser -> gLogin.load({ true }, sessionRequest(
        http, "user/login/google", GoogleLoginBody(m.gToken, TimeZone.getDefault().id), anyToken, GLoggedMsgFactory
    )).let { (s, io) -> copy(gLogin = s) to io }
    is UserMsg.UserGLogged ->
        copy(gLogin = gLogin.loadFinished(m.result), session = m.result.sessionOr(session)) to io(ResetGLoginMsgFactory)
    is UserMsg.ResetGLogin -> copy(gLogin = State.Null) to noIo

    is UserMsg.RecoverPassword -> recoverPassword.load({ true }, requestPasswordRecovery(http, m.email, anyToken, PasswordRecoveredFactory))
        .let { (s, io) -> copy(recoverPassword = s) to io }
    is UserMsg.PasswordRecovered ->
        copy(recoverPassword = recoverPassword.loadFinished(m.result)) to io(ResetRecoverPasswordMsgFactory)
    is UserMsg.ResetRecoverPassword -> copy(recoverPassword = State.Null) to noIo

    is UserMsg.SendNewPassword -> withToken { token ->
        changePassword.load({ true }, sendRequest(
            http, Http.Put(server("user/password"), headers(token), jsonBody(ChangePasswordBody(m.newPassword, m.oldPassword))),
            UserMsg::NewPasswordSent
        )).let { (s, io) -> copy(changePassword = s) to io }
    }
    is UserMsg.NewPasswordSent -> copy(changePassword = changePassword.loadFinished(m.result)) to io(ResetNewPasswordMsgFactory)
    is UserMsg.ResetNewPassword -> copy(changePassword = State.Null) to noIo

    is UserMsg.MakeMePublisher -> withToken { token ->
        makeMePublisher.load({ true }, requestPublisherUpgrade(http, m.userData, token, UserMsg::MakeMePublisherLoaded))
            .let { (s, io) -> copy(makeMePublisher = s) to io }
    }
    is UserMsg.MakeMePublisherLoaded -> copy(makeMePublisher = makeMePublisher.loadFinished(m.result)) to noIo

    is UserMsg.LogOutUser -> withToken { token ->
        logout.load({ true }, sendRequest(
            http, Http.Post(server("user/logout"), headers(token), jsonBody(LogOutTokenBody(fcmToken.value ?: ""))),
            UserMsg::UserLoggedOut
        )).let { (s, io) -> copy(logout = s) to io }
    }
    is UserMsg.UserLoggedOut -> copy(logout = logout.loadFinished(m.result)) to io { UserMsg.LogoutResetData(m.result) }
    // A logout that went through drops everything of the user; only the device's own data stays.
    is UserMsg.LogoutResetData -> (if (m.result is Either.Value) AppState(
        deviceId = deviceId,
        fcmToken = fcmToken,
        logout = logout,
        currentUserAvailState = currentUserAvailState,
        selectedContentCategoryIds = selectedContentCategoryIds,
        selectedContentGender = selectedContentGender
    ) else this) to io(ResetLogOutUserMsgFactory)
    is UserMsg.ResetLogOutUser -> copy(logout = State.Null) to noIo

    is UserMsg.LoadUserFollowers -> withToken { token ->
        userFollowing.loadData({ true }, getUserFollowing(http, 0, FOLLOWING_LIMIT, token, UserMsg::UserFollowersLoaded))
            .let { (s, io) -> copy(userFollowing = s) to io }
    }
    is UserMsg.UserFollowersLoaded ->
        copy(userFollowing = userFollowing.loadDataFinished(m.result, FollowingPageFullCheck, FollowingPageCount)) to noIo
    is UserMsg.LoadMoreUserFollowers -> withToken { token ->
        userFollowing.loadMore(MoreFollowersLoader(http, token)).let { (s, io) -> copy(userFollowing = s) to io }
    }
    is UserMsg.MoreUserFollowersLoaded -> copy(
        userFollowing = userFollowing.loadMoreFinished(m.result, FollowingPageFullCheckAgain, UpdateUserFollowingCount, FollowingMerger)
    ) to noIo
    is UserMsg.UpdateFollowingState -> m.stateMessage.getUserStatePairs().let { states ->
        copy(userFollowing = userFollowing.map { following ->
            following.copy(dataBundle = following.dataBundle.copy(data = following.dataBundle.data.map {
                // states maps a user id to a pair whose second value replaces that row's
                // availability. Rows whose id is not in the map keep their own state. For example,
                // if states holds only id 5, only the row for user 5 changes.
                it.copy(availabilityState = states[it.id.id]?.second ?: it.availabilityState)
            }))
        }) to noIo
    }

    is UserMsg.ConfirmPurchase -> withToken { token ->
        purchasingState.cleanLoad(sendRequest(http, Http.Post(server("purchase/confirm"), headers(token), jsonBody {
            "purchaseToken"..m.purchaseInfo.purchaseToken.value
            "packageName"..m.purchaseInfo.packageName.value
            "productId"..m.purchaseInfo.productId.value
            "isSubscription"..m.purchaseInfo.isSubscription
        }), UserMsg::PurchaseConfirmingFinished)).let { (s, io) -> copy(purchasingState = s) to io }
    }
    is UserMsg.PurchaseConfirmingFinished -> copy(purchasingState = cleanLoadFinished(m.result)) to noIo
    is UserMsg.ClearPurchaseConfirming -> copy(purchasingState = State.Null) to noIo

    is UserMsg.LoadProducts -> withToken { token ->
        val loader = getProducts(http, m.productType, m.paymentMethods, app.billingClient, token, UserMsg::ProductsLoaded)
        // The one slot serves every screen: products of another type than it holds are loaded at
        // once, not held back by a load of the others that is running.
        val otherType = appProducts.productType.let { it != null && it != m.productType }
        (if (otherType) State.Loading to loader else appProducts.load(UpdateUserAppProductsCheckFirst, loader))
            .let { (s, io) -> copy(appProducts = s) to io }
    }
    is UserMsg.ProductsLoaded -> copy(appProducts = appProducts.loadFinished(m.result)) to noIo
    is UserMsg.LoadClapProducts -> withToken { token ->
        clapPurchaseProducts.load(UpdateUserAppProductsCheckSecond, getProducts(
            http, ProductType.CLAPS, m.paymentMethods, app.billingClient, token, UserMsg::ClapProductsLoaded
        )).let { (s, io) -> copy(clapPurchaseProducts = s) to io }
    }
    is UserMsg.ClapProductsLoaded -> copy(clapPurchaseProducts = clapPurchaseProducts.loadFinished(m.result)) to noIo
    is UserMsg.LoadCreditProducts -> withToken { token ->
        creditsProducts.load(UpdateUserAppProductsCheckThird, getProducts(
            http, ProductType.CREDIT, m.paymentMethods, app.billingClient, token, UserMsg::CreditProductsLoaded
        )).let { (s, io) -> copy(creditsProducts = s) to io }
    }
    is UserMsg.CreditProductsLoaded -> copy(creditsProducts = creditsProducts.loadFinished(m.result)) to noIo
    is UserMsg.LoadPaymentMethod -> withToken { token ->
        paymentMethods.load(UpdateUserPaymentMethodsLoadedCheck, getPaymentMethods(http, token, UserMsg::PaymentMethodLoaded))
            .let { (s, io) -> copy(paymentMethods = s) to io }
    }
    is UserMsg.PaymentMethodLoaded -> copy(paymentMethods = paymentMethods.loadFinished(m.result)) to noIo

    is UserMsg.LoadVideoCallTerrif -> withToken { token ->
        videoCallTariff.load(UpdateUserVideoCallTeriffCheck, getVideoCallTariff(http, m.userId, token, UserMsg::VideoCallTerrifLoaded))
            .let { (s, io) -> copy(videoCallTariff = s) to io }
    }
    is UserMsg.VideoCallTerrifLoaded -> copy(videoCallTariff = videoCallTariff.loadFinished(m.result)) to noIo
    is UserMsg.UpdateCallTerrif -> withToken { token ->
        videoCallTariffUpdate.load(UpdateUserVideoCallTeriffUpdateCheck, sendCallTariff(http, m.callTeriff, token, UserMsg::UpdateCallTerrifLoaded))
            .let { (s, io) -> copy(videoCallTariffUpdate = s) to io }
    }
    is UserMsg.UpdateCallTerrifLoaded -> copy(videoCallTariffUpdate = videoCallTariffUpdate.loadFinished(m.result)) to noIo

    is UserMsg.LoadPaymentUrl -> withToken { token ->
        purchaseUrl.load(UpdateUserPaymentUrlCheck, getPaymentUrl(http, m.paymentId, token, UserMsg::PaymentUrlLoaded))
            .let { (s, io) -> copy(purchaseUrl = s) to io }
    }
    is UserMsg.PaymentUrlLoaded -> copy(purchaseUrl = purchaseUrl.loadFinished(m.result)) to noIo
    is UserMsg.ClearPaymentUrl -> copy(purchaseUrl = State.Null) to noIo

    is UserMsg.LoadRedeemCurrencies -> redeemCurrencies.load({ true }, getRedeemCurrencies(http, anyToken, RedeemCurrenciesLoadedMsg))
        .let { (s, io) -> copy(redeemCurrencies = s) to io }
    is UserMsg.RedeemCurrenciesLoaded -> copy(redeemCurrencies = redeemCurrencies.loadFinished(m.result)) to noIo

    // A new photo replaces the held one, so the upload starts from Loading whatever was there.
    is UserMsg.UploadProfilePhoto -> registrationProfilePhoto.cleanLoad(io { ProfilePhotoUploadedMsg(AWS.uploadPhoto(m.uri, "profile")) })
        .let { (s, io) -> copy(registrationProfilePhoto = s) to io }
    is UserMsg.ProfilePhotoUploaded -> copy(registrationProfilePhoto = registrationProfilePhoto.loadFinished(m.result)) to noIo
    is UserMsg.RemoveProfilePhoto -> copy(registrationProfilePhoto = State.Null) to noIo

    is UserMsg.UpdateUser -> withToken { token ->
        updateUser.load({ true }, sendRequest(
            http, Http.Put(server("user/profile"), headers(token), jsonBody(ProfileJsonBody(m.user))), UserMsg::UserUpdates
        )).let { (s, io) -> copy(updateUser = s) to io }
    }
    // Only the two fields a basic user may change are sent.
    is UserMsg.UpdateBasicUser -> withToken { token ->
        updateUser.load({ true }, sendRequest(http, Http.Put(server("user/profile"), headers(token), jsonBody {
            "username"..m.username
            "image"..m.photo
        }), UserMsg::UserUpdates)).let { (s, io) -> copy(updateUser = s) to io }
    }
    is UserMsg.UserUpdates -> copy(updateUser = updateUser.loadFinished(m.result)) to noIo

    is UserMsg.ChangeUserAvailabilityState -> {
        // The new state is handed to the user state service before it is saved and stored in
        // AppState. This branch starts no request and needs no token.
        app.userStateService.changeAvailability(m.state)
        // Stores the enum's int value, not the enum itself, under "pref_user_avail_state". apply
        // writes in the background, so the write does not hold up the update.
        app.preferences.edit().putInt("pref_user_avail_state", m.state.value).apply()
        // currentUserAvailState is one of the fields LogoutResetData carries over, so the chosen
        // availability survives a logout.
        copy(currentUserAvailState = m.state) to noIo
    }

    is UserMsg.LoadNotifications -> withToken { token ->
        notificationsList.loadData({ true }, getNotificationsList(http, token, m.type, NOTIFICATIONS_LIMIT, 0, UserMsg::NotificationsLoaded))
            .let { (s, io) -> copy(notificationsList = s) to io }
    }
    is UserMsg.NotificationsLoaded -> copy(
        notificationsList = notificationsList.loadDataFinished(m.result, NotificationListIsFullPage, NotificationListSizeCount)
    ) to noIo
    is UserMsg.LoadMoreNotifications -> withToken { token ->
        notificationsList.loadMore(MoreNotificationsLoader(http, token)).let { (s, io) -> copy(notificationsList = s) to io }
    }
    is UserMsg.MoreNotificationsLoaded -> copy(
        notificationsList = notificationsList.loadMoreFinished(
            m.result, NotificationListIsFullPageRetry, NotificationListSizeCountAgain, NotificationListMerge
        )
    ) to noIo
    is UserMsg.LoadNotificationCount -> withToken { token ->
        notificationsCount.load({ true }, getNotificationCount(http, token, UserMsg::NotificationsCountLoaded))
            .let { (s, io) -> copy(notificationsCount = s) to io }
    }
    is UserMsg.NotificationsCountLoaded -> copy(notificationsCount = notificationsCount.loadFinished(m.result)) to noIo
    is UserMsg.LoadNotification -> withToken { token ->
        notificationDetail.cleanLoad(getNotification(http, m.notificationId, token, UserMsg::NotificationLoaded))
            .let { (s, io) -> copy(notificationDetail = s) to io }
    }
    is UserMsg.NotificationLoaded -> copy(notificationDetail = cleanLoadFinished(m.result)) to noIo
    // Rows mark themselves seen as they show, so every mark is sent, even while another is on its way.
    is UserMsg.UpdateNotification -> withToken { token ->
        copy(updateNotification = State.Loading) to sendNotificationStatus(http, m, token, UserMsg::UpdatedNotification)
    }
    is UserMsg.UpdatedNotification -> when (val r = m.result) {
        is Either.Failure -> copy(updateNotification = updateNotification.loadFinished(r))
        is Either.Value -> copy(
            updateNotification = updateNotification.loadFinished(r),
            notificationsList = notificationsList.appendData(NotificationList(null, emptyList()), NotificationMarkUsedMerge(r.value))
        )
    } to noIo

    is UserMsg.SendTip -> withToken { token ->
        tipsSent.load({ true }, sendTip(http, m.tip, m.publisherId, token, UserMsg::SendTipSent))
            .let { (s, io) -> copy(tipsSent = s) to io }
    }
    // The balance is read once the tip has moved it; a read sent with the tip can come back from before it.
    is UserMsg.SendTipSent -> copy(tipsSent = tipsSent.loadFinished(m.result)) to ios { listOf(SendTipSentResetMsg(), LoadCreditsProvider()) }
    is UserMsg.SendTipSentReset -> copy(tipsSent = State.Null) to noIo

    is UserMsg.getListOfBannerProfile -> withToken { token ->
        bannerProfile.load({ true }, getBanners(http, "profile", token, UserMsg::ListOfBannerProfileLoaded))
            .let { (s, io) -> copy(bannerProfile = s) to io }
    }
    is UserMsg.getListOfBannerConversations -> withToken { token ->
        bannerConversations.load({ true }, getBanners(http, "conversations", token, UserMsg::ListOfBannerConversationsLoaded))
            .let { (s, io) -> copy(bannerConversations = s) to io }
    }
    is UserMsg.getListOfBannerContest -> withToken { token ->
        bannerDiscover.load({ true }, getBanners(http, "contest", token, UserMsg::ListOfBannerContestLoaded))
            .let { (s, io) -> copy(bannerDiscover = s) to io }
    }
    is UserMsg.GetLeaderboardBanners -> withToken { token ->
        bannerLeaderboards.load({ true }, getBanners(http, "leaderboards", token, UserMsg::LeaderboardBannersLoaded))
            .let { (s, io) -> copy(bannerLeaderboards = s) to io }
    }
    is UserMsg.ListOfBannerProfileLoaded -> copy(bannerProfile = bannerProfile.loadFinished(m.result)) to noIo
    is UserMsg.ListOfBannerConversationsLoaded -> copy(bannerConversations = bannerConversations.loadFinished(m.result)) to noIo
    is UserMsg.ListOfBannerContestLoaded -> copy(bannerDiscover = bannerDiscover.loadFinished(m.result)) to noIo
    is UserMsg.LeaderboardBannersLoaded -> copy(bannerLeaderboards = bannerLeaderboards.loadFinished(m.result)) to noIo

    is UserMsg.GetLeaderboard -> withToken { token ->
        leaderboardList.loadData({ true }, getLeaderboardList(http, 0, LEADERBOARD_LIMIT, token, m.filter, UserMsg::LeaderboardGot))
            .let { (s, io) -> copy(leaderboardList = s) to io }
    }
    is UserMsg.LeaderboardGot ->
        copy(leaderboardList = leaderboardList.loadDataFinished(m.result, LeaderboardFullPageCheck, LeaderboardSizeCount)) to noIo
    is UserMsg.ResetLeaderboard -> copy(leaderboardList = State.Null) to noIo
    is UserMsg.GetMoreLeaderboard -> withToken { token ->
        leaderboardList.loadMore(MoreLeaderboardLoader(http, token, m)).let { (s, io) -> copy(leaderboardList = s) to io }
    }
    is UserMsg.MoreLeaderboardGot -> copy(
        leaderboardList = leaderboardList.loadMoreFinished(m.result, LeaderboardFullPageCheckAgain, LeaderboardSizeCountLong, LeaderboardMerge)
    ) to noIo
}

/** The requests sent before a login have no session token yet. */
private val AppState.anyToken: Token get() = session.tokenOrNull ?: Token("")

/**
 * A successful result becomes the session; a failure keeps the current one, so a failed login or
 * registration never drops an existing session. Used by the registration, login, Facebook and
 * Google result branches.
 */
private fun Either<ApiError, Session>.sessionOr(current: Session): Session = (this as? Either.Value)?.value ?: current
