/*
 * Builds the IO effects behind the user messages: each function pairs a GET, POST or PUT made from
 * server(path) and headers(token) with a parser, runs it through the given http function, and
 * hands the Either of ApiError or the parsed model to toMsg. The parsing is done either by an
 * inline parse block reading JSON fields or by a mapper object passed to runHttp. getProducts also
 * joins the parsed products with Google Play billing details. It gets them from querySkuDetails,
 * which blocks the running IO until the billing client calls back.
 */
package core

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import common.Either
import common.Http
import common.HttpError
import common.IO
import common.JsonBuilder
import common.get
import common.int
import common.io
import common.jsonBody
import common.map
import common.mapItems
import common.nullInt
import common.string
import effects.runHttp
import okhttp3.Response
import ui.callUI.Tip
import ui.leaderboardsUI.LeaderboardUserWrapper
import ui.leaderboardsUI.LeaderboardsFilter
import java.util.concurrent.CountDownLatch

// Requests of UserMsg. Nothing is sent until the returned IO runs; the outcome is wrapped by the
// caller's message lambda.

fun getCurrentUserProfile(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, User>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("user/profile"), headers(token)).runHttp(http) { parse { parseUser(this) } }) }

/**
 * The path carries the requested user's id, and the reply is parsed with the same parseUser as the
 * current user's profile, so both arrive as a User.
 */
fun getUserProfile(http: (Http) -> Either<HttpError, Response>, userId: UserId, token: Token, toMsg: (Either<ApiError, User>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("user/${userId.id}/profile"), headers(token)).runHttp(http) { parse { parseUser(this) } }) }

/**
 * The publisher id goes into the path, and the reply is parsed with parsePublisherDetail rather
 * than parseUser.
 */
fun getPublisherInfo(http: (Http) -> Either<HttpError, Response>, publisherId: UserId, token: Token, toMsg: (Either<ApiError, PublisherDetail>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("publisher/${publisherId.id}/info"), headers(token)).runHttp(http) { parse { parsePublisherDetail(this) } }) }

/** Registration and the three logins all answer with a session. */
fun sessionRequest(http: (Http) -> Either<HttpError, Response>, path: String, body: (JsonBuilder) -> Unit, token: Token, toMsg: (Either<ApiError, Session>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server(path), headers(token), jsonBody(body)).runHttp(http) { parse { parseSession(this) } }) }

/**
 * The reply's "email" field is read as a string into Email. The update code calls this with
 * anyToken, since nobody is logged in yet.
 */
fun requestPasswordRecovery(http: (Http) -> Either<HttpError, Response>, email: String, token: Token, toMsg: (Either<ApiError, Email>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("user/password/recover"), headers(token), jsonBody(RecoverPasswordBody(email))).runHttp(http) { parse { Email(this["email"].string) } }) }

/** For the requests whose answer is not read: password change, logout, purchase confirmation, profile update. */
fun sendRequest(http: (Http) -> Either<HttpError, Response>, request: Http, toMsg: (Either<ApiError, Unit>) -> Msg): IO<Msg> =
    io { toMsg(request.runHttp(http)) }

/**
 * The upgrade data is posted as MakePublisherBody, and the reply is parsed by
 * parseMakeMePublisherData.
 */
fun requestPublisherUpgrade(http: (Http) -> Either<HttpError, Response>, data: RegistrationData.UpgradeBasicData, token: Token, toMsg: (Either<ApiError, MakeMePublisherData>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("user/publisher"), headers(token), jsonBody(MakePublisherBody(data))).runHttp(http) { parse { parseMakeMePublisherData(this) } }) }

/**
 * Offset and limit go straight into the query string, and each item of the reply is built by
 * FollowingItemParser through mapItems.
 */
fun getUserFollowing(http: (Http) -> Either<HttpError, Response>, offset: Long, limit: Int, token: Token, toMsg: (Either<ApiError, List<FollowingItem>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("user/following?offset=$offset&limit=$limit"), headers(token)).runHttp(http) { parse { mapItems(FollowingItemParser()) } }) }

/**
 * The server's products of one type, each joined with its Play details when in-app payment is
 * offered (bonus packages too), ordered by amount.
 */
fun getProducts(
    http: (Http) -> Either<HttpError, Response>,
    type: ProductType,
    paymentMethods: List<PaymentMethod>,
    billingClient: BillingClient,
    token: Token,
    toMsg: (Either<ApiError, AppProducts>) -> Msg
): IO<Msg> = io {
    // The Play lookup sits inside map, so it needs parsed products to work on and only runs after
    // the server reply has been read. All products and their bonus packages go into one query, as
    // SUBS for PREMIUM and INAPP otherwise. For example, product A with bonus B1 plus product C
    // asks for [A, B1, C].
    toMsg(Http.Get(server("products?type=${type.value}"), headers(token)).runHttp(http) { parse { parseAppProducts(this) } }
        .map { products ->
            val skus = if (PaymentMethod.INAPP !in paymentMethods) emptyMap() else querySkuDetails(
                billingClient,
                products.appProducts.flatMap { listOf(it.product.uuid) + it.product.bonusPackages.map { bonus -> bonus.uuid } },
                if (type == ProductType.PREMIUM) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP
            )
            // Every product and bonus is kept, even without a match. Its skuDetail is looked up by
            // uuid and is null when Play returned none, for instance when INAPP is not among the
            // payment methods. The list is then ordered by ProductAmountComparator.
            products.copy(appProducts = products.appProducts.map { item ->
                AppProductWithSku(
                    item.product.copy(bonusPackages = item.product.bonusPackages.map { it.copy(skuDetail = skus[it.uuid]) }),
                    skus[item.product.uuid]
                )
            }.sortedWith(ProductAmountComparator<AppProductWithSku>()))
        })
}

/** Blocks the IO thread until Play answers; a client that is not connected gives no details. */
private fun querySkuDetails(billingClient: BillingClient, skus: List<String>, skuType: String): Map<String, SkuDetails> {
    // Returning early here means the latch is never awaited when there is nothing to ask or no
    // connection. Every product then ends up with a null detail.
    if (!billingClient.isReady || skus.isEmpty()) return emptyMap()
    // Written by the billing callback and read only after await returns. The latch's countDown
    // before await gives the read the callback's write.
    var details: List<SkuDetails> = emptyList()
    // A count of one, because a single callback answers the single query.
    val latch = CountDownLatch(1)
    // The billing result code is not read; a null list is turned into an empty one, so a failed
    // query also yields an empty map.
    billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build()) { _, list ->
        details = list.orEmpty()
        // Releases the await below. It must come after details is set, or the caller could read
        // the empty list.
        latch.countDown()
    }
    // Waits with no timeout until the callback has counted down.
    latch.await()
    // Keyed by each detail's sku, which matches the product and bonus uuids asked for. If a sku
    // appears twice, the later detail wins.
    return details.associateBy { it.sku }
}

/**
 * Each payment method in the reply is built by PaymentMethodParser through mapItems.
 */
fun getPaymentMethods(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, List<PaymentMethod>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("payment/methods"), headers(token)).runHttp(http) { parse { mapItems(PaymentMethodParser()) } }) }

/**
 * The price is read with nullInt, so a reply without a price still gives a VideoCallTeriff,
 * holding null.
 */
fun getVideoCallTariff(http: (Http) -> Either<HttpError, Response>, userId: UserId, token: Token, toMsg: (Either<ApiError, VideoCallTeriff>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("user/${userId.id}/call-tariff"), headers(token)).runHttp(http) { parse { VideoCallTeriff(this["price"].nullInt) } }) }

/**
 * Sends {"price": price} as a PUT and hands the whole reply object to VideoCallTeriffUpdate.
 */
fun sendCallTariff(http: (Http) -> Either<HttpError, Response>, price: Int, token: Token, toMsg: (Either<ApiError, VideoCallTeriffUpdate>) -> Msg): IO<Msg> =
    io { toMsg(Http.Put(server("user/call-tariff"), headers(token), jsonBody { "price"..price }).runHttp(http) { parse { VideoCallTeriffUpdate(this) } }) }

/**
 * Posts the product id as CreatePaymentBody, and the reply's "url" string becomes the PaymentUrl.
 */
fun getPaymentUrl(http: (Http) -> Either<HttpError, Response>, productId: String, token: Token, toMsg: (Either<ApiError, PaymentUrl>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("payment/url"), headers(token), jsonBody(CreatePaymentBody(productId))).runHttp(http) { parse { PaymentUrl(this["url"].string) } }) }

/**
 * Called with anyToken from the update code, so it also runs before a login.
 */
fun getRedeemCurrencies(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, List<Currency>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("redeem/currencies"), headers(token)).runHttp(http) { parse { mapItems(CurrencyParser()) } }) }

/**
 * The type filter is appended only when it is set. With offset 0, limit 20 and no type, the path
 * is "notifications?offset=0&limit=20"; with a type, "&type=" plus the enum name is added. The
 * mapper is given the same type.
 */
fun getNotificationsList(http: (Http) -> Either<HttpError, Response>, token: Token, type: NotificationType?, limit: Int, offset: Long, toMsg: (Either<ApiError, NotificationList>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("notifications?offset=$offset&limit=$limit" + (type?.let { "&type=${it.name}" } ?: "")), headers(token)).runHttp(http, NotificationListMapper(type))) }

/**
 * The reply's "count" field is read as an int into NotificationCount.
 */
fun getNotificationCount(http: (Http) -> Either<HttpError, Response>, token: Token, toMsg: (Either<ApiError, NotificationCount>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("notifications/count"), headers(token)).runHttp(http) { parse { NotificationCount(this["count"].int) } }) }

/**
 * The notification id goes into the path, and the reply is turned into a Notification by
 * NotificationItemMapper.
 */
fun getNotification(http: (Http) -> Either<HttpError, Response>, id: Long, token: Token, toMsg: (Either<ApiError, Notification>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("notifications/$id"), headers(token)).runHttp(http, NotificationItemMapper())) }

/**
 * The result type is the message itself, so the answer can tell which notification and status were
 * sent.
 */
fun sendNotificationStatus(http: (Http) -> Either<HttpError, Response>, m: UserMsg.UpdateNotification, token: Token, toMsg: (Either<ApiError, UserMsg.UpdateNotification>) -> Msg): IO<Msg> =
    io {
        // The parser is built from the sent id and status, and the body carries only the status.
        toMsg(Http.Put(server("notifications/${m.id}"), headers(token), jsonBody(NotificationStatusJsonBody(m.notificationStatus)))
            .runHttp(http, UpdateNotificationParser(m.id, m.notificationStatus)))
    }

/**
 * TipResponseParser receives the tip amount and the publisher id, so the Tip result can be built
 * from what was sent.
 */
fun sendTip(http: (Http) -> Either<HttpError, Response>, tip: Int, publisherId: UserId, token: Token, toMsg: (Either<ApiError, Tip>) -> Msg): IO<Msg> =
    io { toMsg(Http.Post(server("user/${publisherId.id}/tip"), headers(token), jsonBody(TipJsonBody(tip))).runHttp(http, TipResponseParser(tip, publisherId))) }

/** screen: profile, conversations, contest or leaderboards. */
fun getBanners(http: (Http) -> Either<HttpError, Response>, screen: String, token: Token, toMsg: (Either<ApiError, List<Banners>>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("banners/$screen"), headers(token)).runHttp(http) { parse { mapItems(BannerItemParser()) } }) }

/**
 * Every request starts from the offset given by the caller; the update code passes 0 for the first
 * page and MoreLeaderboardLoader for later ones.
 */
fun getLeaderboardList(http: (Http) -> Either<HttpError, Response>, offset: Long, limit: Int, token: Token, filter: LeaderboardsFilter, toMsg: (Either<ApiError, LeaderboardUserWrapper>) -> Msg): IO<Msg> =
    io {
        // The filter's period, user type and purchase type values go into the query with offset
        // and limit. The mapper also gets the filter, so the parsed page is tied to the filter
        // that produced it.
        toMsg(Http.Get(server("leaderboard?period=${filter.period.value}&userType=${filter.userType.value}&purchaseType=${filter.purchaseType.value}&offset=$offset&limit=$limit"), headers(token))
            .runHttp(http, LeaderboardUserMapper(filter)))
    }
