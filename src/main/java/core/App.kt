/*
 * Starts the app process and keeps one app-wide state that screens read and change by messages.
 * Messages go in through send into appInbox. eventLoop folds them with updateAppState into
 * appState, and each public field or function is a view of appState through select. onCreate picks
 * the environment, builds the two signaling sockets and the services that use them, and sets up
 * billing, notifications and image loading. It also wires Rx subscriptions so that session, socket
 * state and push notifications drive each other, and clear disposes those subscriptions.
 */
package core

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import call.CallState
import call.LocalMediaState
import call.RemoteMediaState
import com.android.billingclient.api.BillingClient
import com.facebook.drawee.backends.pipeline.Fresco
import com.tinder.scarlet.Lifecycle
import com.tinder.scarlet.State
import common.eventLoop
import common.extensions.preferences
import common.extensions.log
import common.extensions.preferenceString
import common.extensions.preferenceStringPut
import common.logE
import common.performHttp
import common.rem
import common.runAsync
import common.select
import core.streaming.streaming.StreamingSignalingApi
import core.streaming.streaming.messages.PingMessage
import core.streaming.streaming.messages.SubscribeMessage
import core.streaming.streaming.send
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.consumeEach
import signaling.AuthToken
import signaling.AvailabilityState
import signaling.SignalingApi
import signaling.Subscribe
import signaling.buildSignalingSocket
import signaling.buildStreamingSignalingSocket
import ui.NotificationFilter
import ui.notificationFilterSubject
import ui.receivedNotificationSubject
import ui.showNotification
import ui.statisticsUI.TopStatsType
import java.util.UUID
import java.util.concurrent.TimeUnit
import com.konektr.android.R

/**
 * The lateinit fields are assigned only in onCreate. Reading any of them before onCreate runs
 * throws UninitializedPropertyAccessException.
 */
class App : Application() {
    lateinit var player: AudioService
    lateinit var callService: VideoCallService
    lateinit var streamingService: StreamingService
    lateinit var callState: Observable<CallState>
    lateinit var localCallMediaState: Observable<LocalMediaState>
    lateinit var remoteCallMediaState: Observable<RemoteMediaState>
    lateinit var userStateService: UsersStateService

    // Stored device id, generated and persisted on first access
    private val deviceId by lazy {
        // lazy computes this once per process, on first read, which is the initialState call
        // inside onCreate. If the preference under uuid is missing, a random UUID is stored and
        // returned, so later launches read back the same value.
        preferenceString(uuid) ?: run {
            val value = UUID.randomUUID().toString()
            preferenceStringPut(uuid, value)
            value
        }
    }

    /**
     * A PublishSubject keeps nothing for late subscribers, so a message sent while nothing is
     * subscribed is lost. toSerialized lets send be called from several threads at once.
     */
    private val appInbox: Subject<Msg> = PublishSubject.create<Msg>().toSerialized()
    /**
     * A BehaviorSubject replays its latest AppState to each new subscriber, so a view selected
     * after startup still gets the current state at once.
     */
    private val appState: Subject<AppState> =
        BehaviorSubject.create<AppState>().toSerialized()
    /**
     * Fed from the coroutine near the end of onCreate, and read by UsersStateService and by the
     * Connected subscription that sends the signaling Subscribe.
     */
    val socketState: BehaviorSubject<State> = BehaviorSubject.create()

    val world: World = current

    /**
     * Each value below is appState passed through select with a property or a lambda. Reading one
     * does not change state; state changes only through send.
     */
    val register = appState.select(AppState::registration)
    val login = appState.select(AppState::login)
    val fbLogin = appState.select(AppState::fbLogin)
    val gLogin = appState.select(AppState::gLogin)
    val logout = appState.select(AppState::logout)
    val session = appState.select(AppState::session)
    val currentUserProfile = appState.select(AppState::userProfile)
    val publisherInfo = appState.select(AppState::publisherInfo)
    /**
     * The keyed lookups here and below give common.State.Null when the map has no entry for the
     * key. For example, a user id not yet loaded yields Null rather than a missing value.
     */
    fun userProfile(userId: UserId) = appState.select { it.userProfiles[userId] ?: common.State.Null }
    val userFollowing = appState.select(AppState::userFollowing)
    val changePassword = appState.select(AppState::changePassword)
    val recoverPassword = appState.select(AppState::recoverPassword)
    val redeemCurrencies = appState.select(AppState::redeemCurrencies)
    val appProducts = appState.select(AppState::appProducts)
    val clapPurchaseProducts = appState.select(AppState::clapPurchaseProducts)
    val creditPurchaseProducts = appState.select(AppState::creditsProducts)
    val purchasingStatus = appState.select(AppState::purchasingState)
    val paymentMethod = appState.select(AppState::paymentMethods)
    val purchaseUrl = appState.select(AppState::purchaseUrl)

    val allArticlesList = appState.select(AppState::allArticlesList)
    val userArticlesList = appState.select(AppState::userArticlesList)
    val premiumContentTariff = appState.select(AppState::premiumContentTariff)
    val articleFormDraft = appState.select(AppState::articleFormDraft)
    val articleCreation = appState.select(AppState::articleCreation)
    val articleEdition = appState.select(AppState::articleEdition)
    val articleDeletion = appState.select(AppState::articleDeletion)
    fun articleDetail(articleId: ArticleId) = appState.select { it.articleDetails[articleId] ?: common.State.Null }
    val articleClapsPost = appState.select(AppState::articleClapsPost)
    val articleReport = appState.select(AppState::articleReportPost)
    val articleCategories = appState.select(AppState::articleCategories)

    val editorPhotos = appState.select(AppState::editorPhotos)
    fun videoUpload(articleId: String) = appState.select { it.videoUploads[articleId] ?: common.State.Null }
    fun publisherDetails(publisherId: UserId) = appState.select { it.publisherDetails[publisherId] ?: common.State.Null }
    fun publishersArticles(publisherId: UserId) = appState.select { it.publishersArticles[publisherId] ?: common.State.Null }
    fun startFollow(publisherId: UserId) = appState.select { it.startFollow[publisherId] ?: common.State.Null }
    fun stopFollow(publisherId: UserId) = appState.select { it.stopFollow[publisherId] ?: common.State.Null }
    val startFollowList = appState.select(AppStartFollowListLookup)
    val stopFollowList = appState.select(AppStopFollowListLookup)
    fun sendConversationMessage(userId: UserId) = appState.select { it.sendConversationMessage[userId] ?: common.State.Null }
    fun conversationDetail(userId: UserId) = appState.select { it.conversationDetails[userId] ?: common.State.Null }
    val conversationsList = appState.select(AppState::conversationsList)
    fun getContent(key: String) = appState.select { it.contents[key] ?: common.State.Null }
    val fcmToken = appState.select(AppState::fcmToken)
    val credits = appState.select(AppState::credits)
    val publisherCredits = appState.select(AppState::publisherCredits)
    val callingUser = appState.select(AppState::callingUser)
    val callTariff = appState.select(AppState::callTariff)
    val videoCallTariff = appState.select(AppState::videoCallTariff)
    val callNotifications = appState.select(AppState::callNotifications)
    val makeMePublisher = appState.select(AppState::makeMePublisher)
    val purchaseAcknowledge = appState.select(AppState::purchaseAcknowledge)
    private val isInConversationDetail = appState.select(AppState::isInConversationDetail)
    val currentUserAvailState = appState.select(AppState::currentUserAvailState)
    val tipsSent = appState.select(AppState::tipsSent)
    val notificationDetail = appState.select(AppState::notificationDetail)
    val updateNotification = appState.select(AppState::updateNotification)
    val notificationList = appState.select(AppState::notificationsList)
    val notificationCount = appState.select(AppState::notificationsCount)
    val bannersConversations = appState.select(AppState::bannerConversations)
    val bannersProfile = appState.select(AppState::bannerProfile)
    val bannersDiscover = appState.select(AppState::bannerDiscover)
    val bannersLeaderboards = appState.select(AppState::bannerLeaderboards)
    val blockPublisher = appState.select(AppState::blockPublisher)
    val presignedUri = appState.select(AppState::presignedUri)
    val selectedContentCategoryIds = appState.select(AppState::selectedContentCategoryIds)
    val selectedContentGender = appState.select(AppState::selectedContentGender)
    val contentSearchList = appState.select(AppState::contentSearchList)
    fun roomDetail(id: Long) = appState.select { it.roomDetails[id] ?: common.State.Null }
    fun roomChallenge(id: Long) = appState.select { it.roomChallenges[id] ?: common.State.Null }
    val onGoingMeetups = appState.select(AppState::onGoingMeetups)
    val articleSearchList = appState.select(AppState::articleSearchList)
    val userSearchList = appState.select(AppState::userSearchList)
    val publisherSearchList = appState.select(AppState::publishersSearchList)
    val roomReported = appState.select(AppState::roomReported)
    val acceptCoStreamInvitation = appState.select(AppState::acceptCoStreamInvitation)
    val rejectCoStreamInvitation = appState.select(AppState::rejectCoStreamInvitation)
    val allArticlesListStates = appState.select(AppState::allArticlesListStates)
    fun publishersTopStatistics(type: TopStatsType) = appState.select { it.publishersTopStatistics[type] ?: common.State.Null }
    /**
     * Built on first access, which is the startConnection call in onCreate. Purchase updates are
     * delivered to the listener made by purchaseListener(this).
     */
    val billingClient: BillingClient by lazy {
        BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(purchaseListener(this)).build()
    }
    val publishersBalance = appState.select(AppState::publishersBalance)
    val purchasesChart = appState.select(AppState::purchasesChart)
    val publisherStatistics = appState.select(AppState::publisherStatistics)
    val publishersPurchases = appState.select(AppState::publishersPurchases)
    val publishersRedeem = appState.select(AppState::publisherRedeem)
    val userStatistics = appState.select(AppState::userStatistics)
    val registrationProfilePhoto = appState.select(AppState::registrationProfilePhoto)
    val profileUpdate = appState.select(AppState::updateUser)
    val publishersRedeemHistory = appState.select(AppState::publishersRedeemHistory)
    val document = appState.select(AppState::document)
    val publisherCallList = appState.select(AppState::publisherCallList)
    val roomList = appState.select(AppState::roomList)
    val roomDraft = appState.select(AppState::roomDraft)
    val roomCreation = appState.select(AppState::roomCreation)
    val myRoom = appState.select(AppState::myRoom)
    val usersRoom = appState.select(AppState::usersRoom)
    val roomDeletion = appState.select(AppState::deleteRoom)
    val roomChatClear = appState.select(AppState::clearRoomChat)
    val downloadedCover = appState.select(AppState::downloadedCover)
    val roomChatHistory = appState.select(AppState::roomChatHistory)
    val roomEntryFee = appState.select(AppState::roomEntryFee)
    val roomChallengeSuggestions = appState.select(AppState::roomChallengeSuggestions)
    val roomChallengePost = appState.select(AppState::roomChallengePost)
    val roomChallengeAccept = appState.select(AppState::roomChallengeAccept)
    val roomChallengeReject = appState.select(AppState::roomChallengeReject)
    val roomChallengeCanceled = appState.select(AppState::roomChallengeCanceled)
    val roomChallengeClapped = appState.select(AppState::roomChallengeClapped)
    val roomCreditBattleAccepted = appState.select(AppState::roomCreditBattleAccepted)
    val roomCreditBattleCanceled = appState.select(AppState::roomCreditBattleCanceled)
    val leaderboardList = appState.select(AppState::leaderboardList)

    /**
     * Exposes the private selected stream under a function of the same name, so callers outside
     * cannot use the field directly.
     */
    fun isInConversationDetail() = isInConversationDetail
    /**
     * The one entry point here for messages into the state loop. Messages sent before eventLoop is
     * set up in onCreate reach no subscriber.
     */
    fun send(e: Msg) {
        appInbox.onNext(e)
    }

    /**
     * Collects the subscriptions made in onCreate so that clear can dispose them together.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        super.onCreate()
        // The second argument of getString is only the default, used when the "Affiliate"
        // preferences hold no "environment" key.
        val envName: String? =
            getSharedPreferences("Affiliate", Context.MODE_PRIVATE).getString(
                "environment",
                System.getProperty("environment") ?: "prod"
            )
        // Throws if the stored environment name is not a key of environments. When no name has
        // been stored, the JVM property "environment" is used, else "prod".
        currentEnvironment = environments[envName]!!
        // Both socket clients must exist before the services below, because VideoCallService,
        // StreamingService and UsersStateService take them as constructor arguments.
        streamingSocketClient =
            buildStreamingSignalingSocket(
                currentEnvironment.streamingSignalingUrl, streamingMoshi, httpClient,
                streamingSocketLifecycle
            )
                .create(StreamingSignalingApi::class.java)
        socketClient = buildSignalingSocket(
            currentEnvironment.signalingUrl, moshi,
            httpClient, socketLifecycle, globalCallState
        )
            .create(SignalingApi::class.java)
        callService =
            VideoCallService(this, socketClient)
        streamingService =
            StreamingService(this, streamingSocketClient)
        userStateService =
            UsersStateService(socketClient, socketState)
        // These streams are read from callService.callController, so they can only be assigned
        // after callService is created above.
        callState = callService.callController.callState
        localCallMediaState = callService.callController.localCallMediaState
        remoteCallMediaState = callService.callController.remoteCallMediaState
        player =
            AudioService(this)
        Fresco.initialize(this)
        initializeNotificationChanels()
        AWS.initialize(this, applicationContext)
        // Reading billingClient here builds it through its lazy block, then opens the connection
        // with BillingConnectionListener.
        billingClient.startConnection(BillingConnectionListener())

        // The arguments are the inbox, the state subject, the starting state, a lambda that calls
        // runAsync with the inbox, an error handler, and a lambda that hands each state and
        // message to updateAppState. performHttp is combined with httpClient by % for that call.
        appInbox.eventLoop(
            appState, initialState(),
            { it.runAsync(appInbox) },
            RecordExceptionHandler,
            { state, msg -> updateAppState(::performHttp % httpClient, state, msg, this) }
        )

        // One id per process run, reused in every streaming SubscribeMessage below, so that each
        // re-subscribe after a reconnect or session change carries the same id.
        val connectionId = UUID.randomUUID().toString()
        val preferences = this.preferences

        // Order matters only for startup timing: all subscriptions are made after eventLoop, so
        // the selected streams already carry the initial state when they are subscribed.
        compositeDisposable.addAll(
            fcmToken.subscribe { token ->
                preferences.saveFcmToken(token)
                // Every emitted token is saved first. Push registration is requested only while
                // the token is not marked sent, so a token already marked sent triggers no
                // message.
                if (!token.sent) {
                    send(PushNotificationsMsg.SubscribePushNotifications)
                }
            },
            session.distinctUntilChanged().subscribe { preferences.saveSession(it) },
            // Sent once Scarlet counts the socket connected: it tells of the opening before that, and
            // drops a message sent then.
            socketState.ofType(State.Connected::class.java)
                .withLatestFrom(session)
                .map { it.second.tokenOrNull }
                .map { token: Token ->
                    token.log("Session after socket connection")
                    // withLatestFrom drops a Connected state that comes before session has
                    // emitted. After that, each Connected sends the latest session token wrapped
                    // as AuthToken.
                    Subscribe(AuthToken(token.value))
                }
                .subscribe({ socketClient.subscribe(it) }) { it.printStackTrace() },
            Observables.combineLatest(
                streamingSocketConnected.filter { it },
                session
            ).subscribe({
                // combineLatest fires again on any later session change while connected, as well
                // as on each reconnect. A session whose tokenOrNull is null sends nothing.
                val token = it.second.tokenOrNull
                if (token != null) {
                    streamingSocketClient.send(
                        SubscribeMessage(token = token.value, connectionId = connectionId)
                    )
                }
            }) { it.printStackTrace() },
            Observable.interval(30, TimeUnit.SECONDS)
                .subscribe {
                    // The ping is sent every 30 seconds whether or not the streaming socket is
                    // connected, on RxJava's default computation scheduler for interval.
                    streamingSocketClient
                        .send(PingMessage())
                },
            callState
                .subscribe { globalCallStateSubject.onNext(it) },
            receivedNotificationSubject
                .withLatestFrom(notificationFilterSubject)
                .subscribe({
                    // withLatestFrom drops notifications that arrive before
                    // notificationFilterSubject has emitted any filter list.
                    val notification = it.first
                    val filters = it.second
                    when (val type = notification.type){
                        is PushNotificationType.NEW_MESSAGE -> {
                            // The conversation list is refreshed for every new message, whether or
                            // not a notification is then shown.
                            this.send(ConversationMsg.RefreshConversations)
                            val user = type.userId
                            logE(user, "USER_ID")
                            // For example, if the filters hold a MessageNotificationFilter for the
                            // sender's user id, nothing is shown and that conversation's detail is
                            // reloaded instead. With an empty filter list, none is true and the
                            // notification is shown.
                            val shouldShowNotification = filters
                                .none { filter ->
                                    filter is NotificationFilter.MessageNotificationFilter && filter.userId == user
                                }
                            if (shouldShowNotification) {
                                showNotification(notification)
                            } else {
                                this.send(ConversationMsg.LoadConversationDetail(UserId(user)))
                            }
                        }
                        else -> showNotification(notification)
                    }
                }, {
                    // An error here is logged. Under Rx rules it also ends this subscription, so
                    // later notifications are no longer handled.
                    logE(it, "App")
                }),
            session
                .switchMap {
                    // Undefined stops both sockets, and any of the other three session kinds
                    // starts them. This links the socket connections to being logged in.
                    when (it) {
                        is Session.Undefined -> Observable.just(Lifecycle.State.Stopped.WithReason())
                        is Session.Premium, is Session.Basic, is Session.Publisher -> Observable.just(Lifecycle.State.Started)
                    }
                }.toFlowable(BackpressureStrategy.BUFFER)
                .subscribe {
                    // Both lifecycles get the same state, so the streaming and signaling sockets
                    // open and close together.
                    streamingSocketLifecycle.onNext(it)
                    socketLifecycle.onNext(it)
                }
        )

        val connectionManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // registerDefaultNetworkCallback exists only from API 24, so older devices get no network
        // callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectionManager.registerDefaultNetworkCallback(StreamingNetworkCallback())
        }
        // consumeEach suspends until the channel closes, so each socket's states are read in a
        // coroutine of its own.
        GlobalScope.launch {
            socketClient.socketState()
                .consumeEach {
                    // Forwarding each state into socketState is what lets the Connected
                    // subscription above send the signaling Subscribe.
                    socketState.onNext(it)
                    it.log("Socket state")
                }
        }
        GlobalScope.launch {
            streamingSocketClient.socketState()
                .consumeEach {
                    // Only a Connected state maps to true. The filter in the streaming
                    // subscription passes only true, so a disconnect sends nothing.
                    streamingSocketConnected.onNext(it is State.Connected)
                    it.log("Streaming Socket state")
                }
        }
    }

    /**
     * Writes the message's toString through log with the tag "Event".
     */
    private fun Msg.logEvent() {
        this.toString().log("Event")
    }

    private fun AppState.describe() {
        this.toString()
    }

    private fun initializeNotificationChanels() {
        // NotificationChannel exists only from API 26. Creating a channel whose id already exists
        // adds no second channel, so running this on each start is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val photoChannelId = "CHANNEL_PHOTO_UPLOAD"
            // The channel's visible name comes from a string resource. The id
            // "CHANNEL_PHOTO_UPLOAD" is what notifications must name to be posted in this channel.
            val photoUploadName: CharSequence = getString(R.string.media_upload_notification_chanel_name)
            (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(photoChannelId, photoUploadName, NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    /**
     * The starting state is rebuilt from stored values so that the FCM token, session, content
     * filters and availability outlast a restart. The fcmToken and session subscriptions in
     * onCreate write the first two back.
     */
    private fun initialState(): AppState {
        // Along with the session, this is read from preferences on each start. The deviceId read
        // below is what first computes the lazy device id.
        val fcmToken = this.preferences.getFcmToken()
        // Missing category ids become an empty set, a missing gender becomes Gender.ALL, and a
        // missing "pref_user_avail_state" becomes AvailabilityState.AVAILABLE.
        return AppState(
            deviceId = deviceId,
            fcmToken = fcmToken,
            session = this.preferences.getSession(),
            selectedContentCategoryIds = loadContentCategoryIds(this) ?: setOf(),
            selectedContentGender = loadSelectedGender(this) ?: Gender.ALL,
            currentUserAvailState = AvailabilityState.fromValue(this.preferences.getInt("pref_user_avail_state", AvailabilityState.AVAILABLE.value))
        )
    }

    /**
     * Disposes the subscriptions added in onCreate. CompositeDisposable.clear leaves the container
     * open, so subscriptions added later are still kept.
     */
    fun clear() {
        compositeDisposable.clear()
    }
}
