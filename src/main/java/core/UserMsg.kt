/*
 * Defines the closed set of user-related messages under Msg: requests such as loading a profile,
 * logging in or buying products, the results those requests produce, and reset markers. Most
 * features appear as a group of a request message, a result message whose payload is an Either of
 * ApiError or the loaded value, and often a Reset object. Because the hierarchy is sealed, a when
 * over UserMsg can be exhaustive without an else branch. Adding a subclass makes every such
 * exhaustive when fail to compile until it handles the new case.
 */
package core

import android.net.Uri

import common.Either

import signaling.AvailabilityState
import signaling.SignalingMessageIn

import ui.callUI.Tip
import ui.leaderboardsUI.LeaderboardUserWrapper
import ui.leaderboardsUI.LeaderboardsFilter

/**
 * Each nested class extends UserMsg directly, so a value of this type is always one of the cases
 * declared inside this body.
 */
sealed class UserMsg : Msg() {
    /**
     * Messages without parameters are objects, so each is one shared instance. Data classes
     * compare by their fields, so two LoadUserProfile values built with the same userId are equal.
     */
    object LoadCurrentUserProfile : UserMsg()
    data class CurrentUserProfileLoaded(val result: Either<ApiError, User>) : UserMsg()

    data class LoadPublisherInfo(val publisherId: UserId) : UserMsg()
    data class PublisherInfoLoaded(val result: Either<ApiError, PublisherDetail>) : UserMsg()

    data class LoadUserProfile(val userId: UserId) : UserMsg()
    /**
     * The userId travels with the result so that a Left, which holds only an ApiError, can still
     * be tied to the profile that was requested.
     */
    data class UserProfileLoaded(val userId: UserId, val result: Either<ApiError, User>) : UserMsg()

    data class UpdateSession(val token: Token, val userType: UserType, val userData: User) : UserMsg()
    object ResetSession : UserMsg()

    data class RegisterUser(val userData: RegistrationData) : UserMsg()
    /**
     * Registration and the three login routes below all resolve to the same Either<ApiError,
     * core.Session>. Only the message class tells which flow produced the session.
     */
    data class UserRegistered(val result: Either<ApiError, core.Session>) : UserMsg()
    object ResetRegister : UserMsg()

    data class LoginUser(val userData: LoginData) : UserMsg()
    data class UserLogged(val result: Either<ApiError, core.Session>) : UserMsg()
    object ResetLogin : UserMsg()

    /**
     * articleId is nullable, so a social login can be sent with no article attached.
     */
    data class FBLoginUser(val fbToken: Token,val articleId: Int?) : UserMsg()
    data class UserFBLogged(val result: Either<ApiError, core.Session>) : UserMsg()
    object ResetFBLogin : UserMsg()

    data class GLoginUser(val gToken: Token,val articleId: Int?) : UserMsg()
    data class UserGLogged(val result: Either<ApiError, core.Session>) : UserMsg()
    object ResetGLogin : UserMsg()


    data class RecoverPassword(val email: String) : UserMsg()
    data class PasswordRecovered(val result: Either<ApiError, Email>) : UserMsg()
    object ResetRecoverPassword : UserMsg()

    /**
     * Both parameters are Strings, so a positional call with the two passwords swapped still
     * compiles. Named arguments keep the order explicit.
     */
    data class SendNewPassword(val newPassword: String, val oldPassword: String) : UserMsg()
    data class NewPasswordSent(val result: Either<ApiError, Unit>) : UserMsg()
    object ResetNewPassword : UserMsg()

    data class MakeMePublisher(val userData: RegistrationData.UpgradeBasicData) : UserMsg()
    data class MakeMePublisherLoaded(val result: Either<ApiError, core.MakeMePublisherData>) : UserMsg()

    object LogOutUser : UserMsg()
    data class UserLoggedOut(val result: Either<ApiError, Unit>) : UserMsg()
    /**
     * LogoutResetData carries the same result type as UserLoggedOut. Only its class keeps the two
     * apart in a when.
     */
    data class LogoutResetData(val result: Either<ApiError, Unit>) : UserMsg()
    object ResetLogOutUser : UserMsg()

    object LoadUserFollowers : UserMsg()
    data class UserFollowersLoaded(val result: Either<ApiError, List<FollowingItem>>) : UserMsg()
    /**
     * The load-more request carries no paging argument. The result type matches the first load's
     * List<FollowingItem>.
     */
    object LoadMoreUserFollowers : UserMsg()
    data class MoreUserFollowersLoaded(val result: Either<ApiError, List<FollowingItem>>) : UserMsg()
    /**
     * Wraps a signaling UsersStatesUpdate unchanged.
     */
    data class UpdateFollowingState(val stateMessage: SignalingMessageIn.UsersStatesUpdate) : UserMsg()

    data class ConfirmPurchase(val purchaseInfo: PurchaseInfo) : UserMsg()
    data class PurchaseConfirmingFinished(val result: Either<ApiError, Unit>) : UserMsg()
    object ClearPurchaseConfirming : UserMsg()


    /**
     * LoadProducts selects its catalogue by productType. The clap and credit variants below fix
     * the kind by their class, and all three yield AppProducts.
     */
    data class LoadProducts(val paymentMethods: List<PaymentMethod>, val productType: ProductType) : UserMsg()
    data class ProductsLoaded(val result: Either<ApiError, AppProducts>) : UserMsg()

    data class LoadClapProducts(val paymentMethods: List<PaymentMethod>) : UserMsg()
    data class ClapProductsLoaded(val result: Either<ApiError, AppProducts>) : UserMsg()

    data class LoadCreditProducts(val paymentMethods: List<PaymentMethod>) : UserMsg()
    data class CreditProductsLoaded(val result: Either<ApiError, AppProducts>) : UserMsg()

    object LoadPaymentMethod : UserMsg()
    data class PaymentMethodLoaded(val result: Either<ApiError, List<PaymentMethod>>) : UserMsg()



    data class LoadVideoCallTerrif(val userId: UserId) : UserMsg()
    data class VideoCallTerrifLoaded(val result: Either<ApiError, core.VideoCallTeriff>) : UserMsg()

    data class UpdateCallTerrif(val callTeriff: Int) : UserMsg()
    data class UpdateCallTerrifLoaded(val result: Either<ApiError, core.VideoCallTeriffUpdate>) : UserMsg()


    data class LoadPaymentUrl(val paymentId: String) : UserMsg()
    data class PaymentUrlLoaded(val result: Either<ApiError, PaymentUrl>) : UserMsg()
    object ClearPaymentUrl : UserMsg()

    object LoadRedeemCurrencies : UserMsg()
    data class RedeemCurrenciesLoaded(val result: Either<ApiError, List<Currency>>) : UserMsg()

    data class UploadProfilePhoto(val uri: Uri) : UserMsg()
    data class ProfilePhotoUploaded(val result: Either<ApiError, ArticleDraftPhoto>) : UserMsg()
    object RemoveProfilePhoto : UserMsg()
    data class UpdateUser(val user: User) : UserMsg()
    /**
     * Takes the photo as a String and the username together. This message and UpdateUser share
     * UserUpdates as a result, which carries only Unit on success.
     */
    data class UpdateBasicUser(val photo: String, val username: String) : UserMsg()
    data class UserUpdates(val result: Either<ApiError, Unit>) : UserMsg()
    data class ChangeUserAvailabilityState(val state: AvailabilityState) : UserMsg()


    /**
     * Because type defaults to null, LoadNotifications() builds an unfiltered request that equals
     * LoadNotifications(null).
     */
    data class LoadNotifications(val type: NotificationType? = null) : UserMsg()
    data class NotificationsLoaded(val result: Either<ApiError, NotificationList>) : UserMsg()
    object LoadMoreNotifications : UserMsg()
    data class MoreNotificationsLoaded(val result: Either<ApiError, NotificationList>) : UserMsg()
    object LoadNotificationCount : UserMsg()
    data class NotificationsCountLoaded(val result: Either<ApiError, NotificationCount>) : UserMsg()
    /**
     * The notification id here is a Long, while UpdateNotification takes an Int id.
     */
    data class LoadNotification(val notificationId: Long) : UserMsg()
    data class NotificationLoaded(val result: Either<ApiError, Notification>) : UserMsg()
    data class UpdateNotification(val id: Int, val notificationStatus: NotificationStatus) : UserMsg()
    /**
     * On success the result echoes back the UpdateNotification request itself, so the id and new
     * status that were sent are available when the result arrives.
     */
    data class UpdatedNotification(val result: Either<ApiError, UserMsg.UpdateNotification>) : UserMsg()


    data class SendTip(val tip: Int, val publisherId: UserId) : UserMsg()
    data class SendTipSent(val result: Either<ApiError, Tip>) : UserMsg()
    object SendTipSentReset : UserMsg()


    /**
     * The four banner requests are objects without arguments. Their results all share
     * List<Banners>, so the result class is the only thing that says which banner set arrived.
     */
    object getListOfBannerProfile: UserMsg()
    object getListOfBannerConversations: UserMsg()
    object GetLeaderboardBanners: UserMsg()
    object getListOfBannerContest: UserMsg()
    data class ListOfBannerConversationsLoaded(val result: Either<ApiError, List<Banners>>) : UserMsg()
    data class ListOfBannerProfileLoaded(val result: Either<ApiError, List<Banners>>) : UserMsg()
    data class ListOfBannerContestLoaded(val result: Either<ApiError, List<Banners>>) : UserMsg()
    data class LeaderboardBannersLoaded(val result: Either<ApiError, List<Banners>>) : UserMsg()


    data class GetLeaderboard(val filter: LeaderboardsFilter) : UserMsg()
    data class LeaderboardGot(val result: Either<ApiError, LeaderboardUserWrapper>) : UserMsg()
    object ResetLeaderboard : UserMsg()

    /**
     * The load-more request repeats the filter, and its result has the same LeaderboardUserWrapper
     * type as LeaderboardGot.
     */
    data class GetMoreLeaderboard(val filter: LeaderboardsFilter) : UserMsg()
    data class MoreLeaderboardGot(val result: Either<ApiError, LeaderboardUserWrapper>) : UserMsg()

}
