/*
 * Holds the app's whole state as one immutable snapshot. Most fields track one API operation as a
 * State of ApiError and a payload, starting at State.Null. Maps keyed by user, article, room or
 * string id keep a separate state for each id, so requests for different ids progress
 * independently. A few fields hold local, non-request data instead, such as the session, the
 * article and room drafts, editor photos and the chosen content filters. withToken works on pairs
 * of a new AppState and an IO<Msg> effect: it passes the session's token to the given function,
 * and when tokenOrNull is null it returns this state unchanged with noIo, so the function never
 * runs.
 */
package core

import common.DataBundle
import common.DataLoadMore
import common.IO
import common.State
import common.noIo

import core.streaming.streaming.messages.RoomChallenge

import signaling.AvailabilityState

import ui.callUI.Tip
import ui.leaderboardsUI.LeaderboardUserWrapper
import ui.statisticsUI.TopStatsType

import video.PresignedFileResponse

/**
 * Only deviceId and fcmToken have no default, so every construction must supply them; the other
 * fields start as Null, empty or an Undefined session. publishersTopStatistics is built once, from
 * the five per-type statistics parameters, when the instance is constructed. A later
 * copy(commentedPublishersStatistics = x) therefore keeps the old map unless
 * publishersTopStatistics is also passed; for example, the TopStatsType.POPULAR entry still holds
 * whatever popularPublishersStatistics held at construction. As a data class, its equality and
 * copy cover every field, including the maps.
 */
data class AppState(
    val registration: State<ApiError, DataBundle<Session>> = State.Null,
    val login: State<ApiError, DataBundle<Session>> = State.Null,
    val fbLogin: State<ApiError, DataBundle<Session>> = State.Null,
    val gLogin: State<ApiError, DataBundle<Session>> = State.Null,
    val purchasingState: State<ApiError, Unit> = State.Null,
    val paymentMethods: State<ApiError, DataBundle<List<PaymentMethod>>> = State.Null,
    val purchaseUrl: State<ApiError, DataBundle<PaymentUrl>> = State.Null,
    val appProducts: State<ApiError, DataBundle<AppProducts>> = State.Null,
    val creditsProducts: State<ApiError, DataBundle<AppProducts>> = State.Null,
    val clapPurchaseProducts: State<ApiError, DataBundle<AppProducts>> = State.Null,
    val redeemCurrencies: State<ApiError, DataBundle<List<Currency>>> = State.Null,
    val logout: State<ApiError, DataBundle<Unit>> = State.Null,
    val session: Session = Session.Undefined(UserType.UNDEFINED),
    val userProfile: State<ApiError, DataBundle<User>> = State.Null,
    val publisherInfo: State<ApiError, DataBundle<PublisherDetail>> = State.Null,
    val makeMePublisher: State<ApiError, DataBundle<MakeMePublisherData>> = State.Null,
    val userProfiles: Map<UserId, State<ApiError, DataBundle<User>>> = emptyMap(),
    val userFollowing: State<ApiError, DataLoadMore<List<FollowingItem>>> = State.Null,
    val recoverPassword: State<ApiError, DataBundle<Email>> = State.Null,
    val allArticlesList: State<ApiError, DataLoadMore<List<ArticleItem>>> = State.Null,
    val allArticlesListStates: State<ApiError, DataLoadMore<List<ArticleItem>>> = State.Null,
    val allArticlesListWithStatus: State<ApiError, DataLoadMore<List<ArticleItem>>> = State.Null,
    val userArticlesList: State<ApiError, DataLoadMore<List<ArticleItem>>> = State.Null,
    val articleDetails: Map<ArticleId, State<ApiError, DataBundle<ArticleDetail>>> = emptyMap(),
    val publisherDetails: Map<UserId, State<ApiError, DataBundle<PublisherDetail>>> = emptyMap(),
    val publishersArticles: Map<UserId, State<ApiError, DataLoadMore<List<PublisherDetailArticle>>>> = emptyMap(),
    val changePassword: State<ApiError, DataBundle<Unit>> = State.Null,
    val startFollow: Map<UserId, State<ApiError, DataBundle<Unit>>> = emptyMap(),
    val stopFollow: Map<UserId, State<ApiError, DataBundle<Unit>>> = emptyMap(),
    val conversationsList: State<ApiError, DataLoadMore<List<ConversationItem>>> = State.Null,
    val sendConversationMessage: Map<UserId, State<ApiError, DataBundle<Unit>>> = emptyMap(),
    val conversationDetails: Map<UserId, State<ApiError, DataLoadMore<Pair<ConversationUser, List<ConversationMessage>>>>> = emptyMap(),
    val deviceId: String,
    val fcmToken: FCMToken,
    val subscribePushNotifications: State<ApiError, DataBundle<Unit>> = State.Null,
    val isInConversationDetail: UserId = UserId(""),
    val currentUserAvailState: AvailabilityState = AvailabilityState.AVAILABLE,
    val onGoingMeetups: State<ApiError, DataBundle<List<Meetup>>> = State.Null,

    val articleCategories: State<ApiError, DataBundle<List<ArticleCategory>>> = State.Null,
    val articleClapsPost: State<ApiError, DataBundle<GiveClapsResponse>> = State.Null,
    val articleReportPost: State<ApiError, Unit> = State.Null,
    val premiumContentTariff: State<ApiError, DataBundle<Double>> = State.Null,
    val articleFormDraft: ArticleFormDraft = ArticleFormDraft(),
    val articleCreation: State<ApiError, DataBundle<ArticleDetail>> = State.Null,
    val articleEdition: State<ApiError, DataBundle<ArticleDetail>> = State.Null,
    val articleDeletion: State<ApiError, ArticleId> = State.Null,
    val editorPhotos: List<EditorPhoto> = emptyList(),
    val contestBanners: State<ApiError, DataBundle<ArticleId>> = State.Null,
    val videoUploads: Map<String, State<ApiError, DataBundle<List<ArticleDraftVideo>>>> = emptyMap(),
    /** The draft each article's video upload started with, by articleId string; the article is updated with it. */
    val videoUploadDrafts: Map<String, ArticleFormDraft> = emptyMap(),

    val credits: State<ApiError, DataBundle<Int>> = State.Null,
    val publisherCredits: State<ApiError, DataBundle<Int>> = State.Null,
    val callingUser: State<ApiError, DataBundle<User>> = State.Null,
    val callTariff: State<ApiError, DataBundle<Double>> = State.Null,
    val callNotifications: List<PushNotificationType> = emptyList(),
    val videoCallTariff: State<ApiError, DataBundle<VideoCallTeriff>> = State.Null,
    val videoCallTariffUpdate: State<ApiError, DataBundle<VideoCallTeriffUpdate>> = State.Null,
    val purchaseAcknowledge: State<ApiError, DataBundle<Purchase>> = State.Null,
    val selectedContentCategoryIds: Set<Int> = emptySet(),
    val selectedContentGender: Gender = Gender.ALL,
    val contentSearchList: State<ApiError, DataLoadMore<List<ContentSearchItem>>> = State.Null,
    val articleSearchList: State<ApiError, DataLoadMore<List<ArticelSearchItem>>> = State.Null,
    val userSearchList: State<ApiError, DataLoadMore<List<UserSearchItem>>> = State.Null,
    val publishersSearchList: State<ApiError, DataLoadMore<PublisherSearchResult>> = State.Null,
    val publishersBalance: State<ApiError, DataBundle<List<PublishersBalance>>> = State.Null,
    val publisherRedeem: State<ApiError, DataBundle<Unit>> = State.Null,
    val publishersPurchases: State<ApiError, DataLoadMore<PublishersHistory>> = State.Null,
    val publishersRedeemHistory: State<ApiError, DataBundle<PublishersReedems>> = State.Null,
    /* Statistics */
    val purchasesChart: State<ApiError, DataBundle<PurchaseChart>> = State.Null,
    val publisherStatistics: State<ApiError, DataBundle<PublisherStatistics>> = State.Null,
    val userStatistics: State<ApiError, DataBundle<UserStatistics>> = State.Null,
    val commentedPublishersStatistics: State<ApiError, DataLoadMore<List<PublisherStatistics>>> = State.Null,
    val customersPublishersStatistics: State<ApiError, DataLoadMore<List<PublisherStatistics>>> = State.Null,
    val interactionsPublishersStatistics: State<ApiError, DataLoadMore<List<PublisherStatistics>>> = State.Null,
    val popularPublishersStatistics: State<ApiError, DataLoadMore<List<PublisherStatistics>>> = State.Null,
    val visitorsPublishersStatistics: State<ApiError, DataLoadMore<List<PublisherStatistics>>> = State.Null,
    val publishersTopStatistics: HashMap<TopStatsType, State<ApiError, DataLoadMore<List<PublisherStatistics>>>> = hashMapOf(
        TopStatsType.COMMENTED to commentedPublishersStatistics,
        TopStatsType.CUSTOMERS to customersPublishersStatistics,
        TopStatsType.INTERACTION to interactionsPublishersStatistics,
        TopStatsType.POPULAR to popularPublishersStatistics,
        TopStatsType.VISITORS to visitorsPublishersStatistics
    ),
    val registrationProfilePhoto: State<ApiError, DataBundle<ArticleDraftPhoto>> = State.Null,
    val updateUser: State<ApiError, DataBundle<Unit>> = State.Null,
    val document: State<ApiError, DataBundle<DocumentResponse>> = State.Null,
    val tipsSent: State<ApiError, DataBundle<Tip>> = State.Null,
    val updateNotification: State<ApiError, DataBundle<UserMsg.UpdateNotification>> = State.Null,
    val notificationsList: State<ApiError, DataLoadMore<NotificationList>> = State.Null,
    val notificationDetail: State<ApiError, Notification> = State.Null,
    val notificationsCount: State<ApiError, DataBundle<NotificationCount>> = State.Null,
    val bannerProfile: State<ApiError, DataBundle<List<Banners>>> = State.Null,
    val bannerConversations: State<ApiError, DataBundle<List<Banners>>> = State.Null,
    val bannerDiscover: State<ApiError, DataBundle<List<Banners>>> = State.Null,
    val bannerLeaderboards: State<ApiError, DataBundle<List<Banners>>> = State.Null,
    val blockPublisher: State<ApiError, DataBundle<Unit>> = State.Null,
    val presignedUri: State<ApiError, DataBundle<List<PresignedFileResponse>>> = State.Null,
    val roomList: State<ApiError, DataLoadMore<RoomListWrapper>> = State.Null,
    val roomCreation: State<ApiError, RoomCreationResult> = State.Null,
    val myRoom: State<ApiError, DataBundle<RoomItem>> = State.Null,
    val usersRoom: State<ApiError, DataBundle<RoomItem>> = State.Null,
    val downloadedCover: State<ApiError, DataBundle<DownloadedCover>> = State.Null,
    val roomDetails: Map<Long, State<ApiError, DataBundle<RoomItem>>> = emptyMap(),
    val tipRoom: State<ApiError, DataBundle<Unit>> = State.Null,
    val roomEntryFee : State<ApiError, DataBundle<Long>> = State.Null,
    val roomReported: State<ApiError, DataBundle<Unit>> = State.Null,
    val usersInvitation: State<ApiError, DataBundle<InvitationResult>> = State.Null,
    val revokeInvitation: State<ApiError, DataBundle<InvitationResult>> = State.Null,
    val rejectCoStreamInvitation: State<ApiError, Unit> = State.Null,
    val acceptCoStreamInvitation: State<ApiError, Long> = State.Null,
    val deleteRoom: State<ApiError, DataBundle<Unit>> = State.Null,
    val clearRoomChat: State<ApiError, DataBundle<Unit>> = State.Null,
    val roomDraft: RoomDraft = RoomDraft(),
    val roomChatHistory: State<ApiError, DataLoadMore<ChatHistoryWrapper>> = State.Null,
    val publisherCallList: State<ApiError, DataLoadMore<List<PublisherCallItem>>> = State.Null,
    val leaderboardList: State<ApiError, DataLoadMore<LeaderboardUserWrapper>> = State.Null,
    val contents: Map<String, State<ApiError, DataBundle<TranslatedContent>>> = emptyMap(),
    val roomChallenges: Map<Long, State<ApiError, DataBundle<RoomChallenge>>> = emptyMap(),
    val roomChallengeSuggestions : State<ApiError, DataBundle<List<ChallengeSuggestion>>> = State.Null,
    val roomChallengePost: State<ApiError, Unit> = State.Null,
    val roomChallengeAccept : State<ApiError, Unit> = State.Null,
    val roomChallengeReject : State<ApiError, Unit> = State.Null,
    val roomChallengeCanceled : State<ApiError, Unit> = State.Null,
    val roomChallengeClapped: State<ApiError, Unit> = State.Null,
    val roomChallengeDeleted: State<ApiError, Unit> = State.Null,
    val allRoomChallengesDeleted:  State<ApiError, Unit> = State.Null,
    val roomCreditBattleAccepted: State<ApiError, Unit> = State.Null,
    val roomCreditBattleCanceled: State<ApiError, Unit> = State.Null
)

/**
 * Runs f with the session's token. Without a session the state stays as it is and nothing runs.
 */
inline fun AppState.withToken(f: (Token) -> Pair<AppState, IO<Msg>>): Pair<AppState, IO<Msg>> =
    session.tokenOrNull?.let(f) ?: (this to noIo)
