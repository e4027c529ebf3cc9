// Stands in for the backend's user endpoints (core/UserMsg.kt, core/UserRequests.kt, core/PushNotifications.kt):
// sessions, profiles, following, products and purchases, notifications, tips, banners and the leaderboard.
package server

import com.android.billingclient.api.BillingClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.UUID

/** Account types that may not sign in yet; the login answers 403 with the type as reason. */
val notLetIn = setOf("INVITED", "PENDING", "APPROVED")

/** A session as the app keeps it: a new bearer token and the User. */
fun Call.session(account: Account) = obj("token" to data.issueToken(account), "user" to account.user())

/** The fields a publisher fills in (registration, user/publisher, user/profile). */
private val publisherFields = listOf("firstname", "lastname", "birthday", "instagram", "facebook", "twitter", "youtube", "bio", "gender")
private val profileFields = publisherFields + listOf("username", "image", "redeemsEmail", "redeemsCurrency")
private val profileNames = mapOf("redeemsEmail" to "redeemEmail", "redeemsCurrency" to "redeemCurrency")

private fun Call.account(): Account = data.account(param("id").toLong()) ?: fail(404, "User does not exist")
private fun Call.followers(account: Account) = data.accounts.count { account.id in it.following }

/** The User of a profile, with its followers and whether the caller follows it. */
private fun Call.profile(account: Account) = account.user().apply {
    addProperty("followers", followers(account)); addProperty("isFollowed", account.id in me.following)
}

/** A new account of the given type and fields; the email and the username must be free. */
private fun Call.newAccount(type: String, email: String, username: String, fields: JsonObject): Account {
    if (data.accountByEmail(email) != null) fail(409, "Email is taken")
    requireFreeUsername(username)
    return Account(fields.deepCopy().apply {
        addProperty("id", data.nextId(data.accounts.map { it.json })); addProperty("email", email); addProperty("username", username)
        addProperty("userType", type); addProperty("credits", 0); addProperty("acquiredClapsCount", 0); addProperty("purchasedClapsCount", 0)
        if (str("bio") == null) addProperty("bio", ""); if (str("image") == null) addProperty("image", "")
    }).also { data.accounts += it }
}

/** Facebook and Google logins: the token the sign-in service vouches for, its account made on first use. */
private fun Call.socialLogin(key: String, loginType: String): JsonObject {
    val who = data.socialTokens[string(key)]?.asJsonObject?.takeIf { it.str("loginType") == loginType } ?: fail(401, "Invalid token")
    val account = data.accountByEmail(who.str("email")!!) ?: newAccount("BASIC", who.str("email")!!, who.str("username")!!,
        obj("password" to UUID.randomUUID().toString(), "loginType" to loginType, "timezone" to body.str("timezone")))
    if (account.userType in notLetIn) refuse(account.userType)
    return session(account)
}

private fun Call.product(uuid: String) = data.products.find { it.str("uuid") == uuid } ?: fail(404, "Unknown product")
private fun Call.payment() = data.payments.find { it.long("id") == param("id").toLong() } ?: fail(404, "No such payment")

/** A product bought: credits or claps added, or premium; the signaling socket tells a recharge. */
fun Backend.grant(account: Account, product: JsonObject, token: String) {
    val amount = product.long("amount")!!
    when (product.str("type")) {
        "CREDIT" -> account.credits += amount
        "CLAPS" -> account.json.addProperty("purchasedClapsCount", (account.json.long("purchasedClapsCount") ?: 0) + amount)
        "PREMIUM" -> if (account.userType == "BASIC") account.userType = "PREMIUM"
    }
    data.purchases += obj("userId" to account.id, "productId" to product.str("uuid"), "purchaseToken" to token, "timestamp" to date())
    signaling.creditsRecharged(account)
}

/** A notification as the app reads it: time in ms, the user it is from, the article it is about. */
private fun Call.notification(n: JsonObject) = obj("id" to n["id"], "type" to n["type"], "seen" to n["seen"],
    "timestamp" to parseDate(n.str("timestamp")!!).time, "additionalData" to n["additionalData"],
    "user" to n.long("fromUserId")?.let(data::account)?.let(::profile),
    "callTariff" to n.long("fromUserId")?.let(data::account)?.json?.get("callTariff")?.let { obj("price" to it) },
    "article" to data.articles.find { it.str("articleId") == n.str("articleId") }?.let {
        obj("id" to it["articleId"], "title" to it["title"], "text" to it["text"], "image" to it["image"], "clapsCount" to it["clapsCount"],
            "articleType" to if (it.str("tag") == "PREMIUM") "PREMIUM" else "BASIC")
    })

private fun Call.myNotifications() = data.notifications.filter { it.long("userId") == me.id && it["used"]?.asBoolean != true }
private fun Call.myNotification() = myNotifications().find { it.long("id") == param("id").toLong() } ?: fail(404, "No such notification")

private val leaderboardPeriods = mapOf("1" to 1L, "2" to 7L, "3" to 30L)

fun Routes.userRoutes() {
    // LoginUser (core/LoginBody.kt): {email, password}
    post("user/login") {
        val account = data.accountByEmail(string("email"))?.takeIf { it.password == string("password") }
            ?: fail(401, "Wrong email or password")
        if (account.userType in notLetIn) refuse(account.userType)
        session(account)
    }
    // FBLoginUser {fbToken, timezone, articleId?}, GLoginUser {googleToken, timezone}.
    post("user/login/facebook") { socialLogin("fbToken", "FACEBOOK") }
    post("user/login/google") { socialLogin("googleToken", "GOOGLE") }
    // RegisterUser: a basic user, or a publisher (with its fields and push details) who waits as PENDING.
    post("user/register") {
        val publisher = body.has("firstname")
        val fields = obj("password" to string("password"), "image" to body.str("image"), "timezone" to body.str("timezone"), "loginType" to "EMAIL")
        if (publisher) publisherFields.forEach { fields.add(it, body[it]) }
        val push = body["notifications"]?.let { if (it.isJsonPrimitive) JsonParser.parseString(it.asString) else it }?.asJsonObject
        val account = newAccount(if (publisher) "PENDING" else "BASIC", string("email"), string("username"), fields)
        push?.let { data.pushSubscriptions[it.str("uuid")!!] = it.deepCopy().apply { addProperty("userId", account.id) } }
        session(account)
    }
    // SubscribePushNotifications: {uuid, platform, type, FCMtoken?}
    post("user/subscribe") {
        val user = me
        data.pushSubscriptions[string("uuid")] = body.deepCopy().apply { addProperty("userId", user.id) }
        null
    }
    // LogOutUser {FCMtoken}: the token and the device's push subscription go.
    post("user/logout") {
        val user = me
        data.tokens.remove(token)
        data.pushSubscriptions.values.removeAll { it.long("userId") == user.id && (it.str("FCMtoken") ?: "") == (body.str("FCMtoken") ?: "") }
        null
    }
    // RecoverPassword {email}: a recovery is sent to a known email.
    post("user/password/recover") {
        val account = data.accountByEmail(string("email")) ?: fail(404, "No account with this email")
        account.json.addProperty("recoverySentAt", date())
        obj("email" to account.email)
    }
    // SendNewPassword {newPassword, oldPassword}: 409 when the old one is wrong.
    put("user/password") {
        if (me.password != string("oldPassword")) fail(409, "Wrong old password")
        me.password = string("newPassword")
        null
    }
    // MakeMePublisher {firstname, lastname, birthday, instagram, bio, gender}: the user waits for approval as PENDING.
    post("user/publisher") {
        val user = me
        if (user.userType == "PUBLISHER" || user.userType in notLetIn) fail(409, "You are a publisher already")
        publisherFields.filter(body::has).forEach { user.json.add(it, body[it]) }
        user.userType = "PENDING"
        obj("email" to user.email, "id" to user.id.toString())
    }
    // LoadCurrentUserProfile, LoadUserProfile, LoadPublisherInfo.
    get("user/profile") { profile(me) }
    get("user/{id}/profile") { profile(account()) }
    get("publisher/{id}/info") {
        val p = account()
        val articles = data.articles.filter { it.long("publisherId") == p.id }.sortedByDescending { it.str("timestamp") }
        obj("id" to p.id.toString(), "email" to p.email, "image" to (p.image ?: ""), "userType" to p.userType,
            "isFollowed" to (p.id in me.following), "firstname" to (p.json.str("firstname") ?: ""), "lastname" to (p.json.str("lastname") ?: ""),
            "username" to p.username, "birthday" to (p.json.long("birthday") ?: 0), "bio" to (p.json.str("bio") ?: ""),
            "instagram" to (p.json.str("instagram") ?: ""), "facebook" to p.json["facebook"], "twitter" to p.json["twitter"],
            "youtube" to p.json["youtube"], "callTariff" to p.json["callTariff"], "gallery" to articles.map { it["image"] },
            "articles" to articles.map { obj("articleId" to it["articleId"], "image" to it["image"], "title" to it["title"], "tag" to it["tag"],
                "timestamp" to parseDate(it.str("timestamp")!!).time, "titleFont" to it["titleFont"], "clapsCount" to it["clapsCount"]) },
            "claps" to articles.sumOf { it.long("clapsCount") ?: 0 }, "followers" to followers(p))
    }
    // UpdateUser (the full profile), UpdateBasicUser {username, image}: 409 when the username is taken.
    put("user/profile") {
        val user = me
        requireFreeUsername(string("username"), user)
        profileFields.filter(body::has).forEach { user.json.add(profileNames[it] ?: it, body[it]) }
        null
    }
    // LoadUserFollowers, LoadMoreUserFollowers: whom the caller follows, with their availability.
    get("user/following") {
        me.following.mapNotNull(data::account).page().map {
            obj("id" to it.id.toString(), "image" to (it.image ?: ""), "username" to it.username, "userType" to it.userType,
                "isFollowed" to true, "availabilityState" to backend.signaling.stateOf(it.id))
        }
    }
    // LoadVideoCallTerrif, UpdateCallTerrif {price}: a publisher's credits per minute.
    get("user/{id}/call-tariff") { obj("price" to account().json["callTariff"]) }
    put("user/call-tariff") {
        if (me.userType != "PUBLISHER") fail(403, "Only publishers take calls")
        me.json.addProperty("callTariff", body.long("price") ?: fail(400, "Missing price"))
        obj("price" to me.json["callTariff"])
    }
    // SendTip {count}: the credits go from the caller to the user, who is told.
    post("user/{id}/tip") {
        val to = account()
        val count = body.long("count") ?: fail(400, "Missing count")
        if (me.credits < count) fail(409, "Not enough credits")
        me.credits -= count
        to.credits += count
        data.orders += obj("id" to data.nextId(data.orders), "type" to "TIP", "cost" to count, "timestamp" to date(), "userId" to me.id, "publisherId" to to.id)
        data.notifications += obj("id" to data.nextId(data.notifications), "userId" to to.id, "type" to "TIP_RECEIVED", "seen" to false,
            "timestamp" to date(), "fromUserId" to me.id, "additionalData" to obj("amount" to count))
        null
    }
    // LoadProducts and the like: the products of a type, with how often the caller bought each, and the caller's subscriptions.
    get("products") {
        val mine = data.purchases.filter { it.long("userId") == me.id }.map { it.str("productId") }
        val premium = me.userType == "PREMIUM"
        obj("appProducts" to data.products.filter { it.str("type") == query("type") }.map { p ->
            p.deepCopy().apply {
                addProperty("timesPurchased", mine.count { it == p.str("uuid") })
                addProperty("currentlyActive", premium && p.str("type") == "PREMIUM" && p.str("uuid") in mine)
            }
        }, "activeSubscriptions" to if (premium) mine.filter { product(it!!).str("type") == "PREMIUM" }.distinct() else emptyList())
    }
    get("payment/methods") { listOf("CARD", "INAPP") }
    // ConfirmPurchase {purchaseToken, packageName, productId, isSubscription}: a Play purchase of the product, as the store
    // knows it (BillingClient.purchasedSku), is granted once; any other token, or the same one again, is refused.
    post("purchase/confirm") {
        val token = string("purchaseToken")
        if (BillingClient.purchasedSku(token) != string("productId")) fail(400, "Unknown purchase")
        if (data.purchases.any { it.str("purchaseToken") == token }) fail(409, "Purchase already confirmed")
        backend.grant(me, product(string("productId")), token)
        null
    }
    // LoadPaymentUrl {productId}: the card gate's page of a new payment, PENDING until the card holder pays there
    // (Backend.payCard); the gate then sends its browser to the payment's success address, which the app watches for.
    post("payment/url") {
        val payment = obj("id" to data.payments.size + 1, "userId" to me.id, "productId" to product(string("productId")).str("uuid"), "status" to "PENDING")
        data.payments += payment
        obj("url" to "${Backend.apiUrl}payment/${payment["id"]}")
    }
    // The gate's page and the success address: the payment as it stands.
    get("payment/{id}") { payment() }
    get("payment/{id}/success") { payment() }
    get("redeem/currencies") { data.redeemCurrencies }
    // LoadNotifications, LoadMoreNotifications [type]: the caller's, newest first, less those USED.
    get("notifications") {
        myNotifications().filter { query("type") == null || it.str("type") == query("type") }.sortedByDescending { it.str("timestamp") }
            .page().map { notification(it) }
    }
    get("notifications/count") { obj("count" to myNotifications().count { !it["seen"].asBoolean }) }
    get("notifications/{id}") { notification(myNotification()) }
    // UpdateNotification {status: SEEN, USED or NEW}.
    put("notifications/{id}") {
        val n = myNotification()
        val status = string("status").takeIf { it in setOf("SEEN", "USED", "NEW") } ?: fail(400, "Unknown status")
        n.addProperty("seen", status != "NEW")
        n.addProperty("used", status == "USED")
        null
    }
    // Banners of a screen: profile, conversations, contest or leaderboards.
    get("banners/{screen}") { data.banners[param("screen")] ?: fail(404, "No such screen") }
    // GetLeaderboard, GetMoreLeaderboard: the publishers by the credits paid to them or the claps on their articles, or the
    // users by the credits they paid or the claps they gave, in the last day, week or month (period 1, 2, 3) or ever (0).
    get("leaderboard") {
        val since = leaderboardPeriods[query("period")]?.let { System.currentTimeMillis() - it * 24 * 3600_000L } ?: 0
        val publishers = query("userType") == "publisher"
        val claps = query("purchaseType") == "clap"
        val given = if (claps) data.claps.map { c ->
            Triple(c.long("userId")!!, data.articles.find { it.str("articleId") == c.str("articleId") }?.long("publisherId"), c)
        } else data.orders.map { Triple(it.long("userId")!!, it.long("publisherId"), it) }
        given.filter { parseDate(it.third.str("timestamp")!!).time >= since }
            .groupBy { if (publishers) it.second else it.first }.mapNotNull { (id, entries) ->
                id?.let(data::account)?.takeIf { (it.userType == "PUBLISHER") == publishers }
                    ?.let { it to entries.sumOf { e -> e.third.long(if (claps) "count" else "cost")!! } }
            }.sortedByDescending { it.second }.page().map { (a, sum) ->
                obj("id" to a.id, "username" to a.username, "role" to a.userType, "resized" to obj("thumb" to a.image),
                    (if (claps) "claps" else "credits") to sum, "isFollowed" to (a.id in me.following))
            }
    }
}
