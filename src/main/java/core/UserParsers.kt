/*
 * Turns server JSON into user-side models: sessions, users, publisher details and articles,
 * following entries, products, notifications, banners and leaderboard pages. Required fields are
 * read with plain accessors, and optional ones with the null-returning accessors. Nested objects
 * such as a notification's user or article are parsed only when their key exists. Most enums are
 * resolved with valueOf, but the notification type falls back to UNKNOWN. parseSession first
 * builds the user with parseUser, then lets sessionOf pick the session subtype from that user's
 * type.
 */
package core

import common.Either
import common.Json
import common.Timestamp
import common.bool
import common.exists
import common.float
import common.get
import common.int
import common.long
import common.mapItems
import common.mapItemsFromNullArray
import common.nullBool
import common.nullDouble
import common.nullInt
import common.nullLong
import common.nullString
import common.string
import signaling.AvailabilityState
import ui.leaderboardsUI.LeaderboardUserWrapper
import ui.leaderboardsUI.LeaderboardsFilter

/**
 * The session subtype follows the user type; every type that is not a member type (PENDING,
 * INVITED, ...) stays Undefined, so no socket or screen treats it as logged in.
 */
fun sessionOf(token: Token, userType: UserType, user: User): Session = when (userType) {
    // Only these three branches keep the token and user; the else branch drops both. PREMIUM, for
    // example, becomes Session.Premium(token, user).
    UserType.BASIC -> Session.Basic(token, user)
    UserType.PREMIUM -> Session.Premium(token, user)
    UserType.PUBLISHER -> Session.Publisher(token, user)
    else -> Session.Undefined(userType)
}

/** `{token, user}`, the answer of every login and of registration. */
fun parseSession(json: Json): Session = parseUser(json["user"]).let { user ->
    sessionOf(Token(json["token"].string), user.userType, user)
}

/**
 * Arguments are positional and must follow the User constructor order. The first ten fields are
 * required and the last fifteen may be absent. userType and loginType go through valueOf, which
 * throws IllegalArgumentException for names not in their enums. Gender stays a nullable string
 * here.
 */
fun parseUser(json: Json): User = User(
    json["id"].string,
    json["username"].string,
    json["email"].string,
    json["image"].string,
    UserType.valueOf(json["userType"].string),
    json["bio"].string,
    json["acquiredClapsCount"].int,
    json["purchasedClapsCount"].int,
    json["totalClapsCount"].int,
    LoginType.valueOf(json["loginType"].string),
    json["firstname"].nullString,
    json["lastname"].nullString,
    json["instagram"].nullString,
    json["facebook"].nullString,
    json["twitter"].nullString,
    json["youtube"].nullString,
    json["birthday"].nullLong,
    json["redeemCurrency"].nullString,
    json["redeemEmail"].nullString,
    json["ambasadorLink"].nullString,
    json["ambasadorCommision"].nullInt,
    json["gender"].nullString,
    json["callTariff"].nullDouble,
    json["followers"].nullInt,
    json["isFollowed"].nullBool
)

/** Shared with the publisher detail of PublisherMsg (same JSON). */
fun parsePublisherDetail(json: Json): PublisherDetail = PublisherDetail(
    UserId(json["id"].string),
    json["email"].string,
    json["image"].string,
    UserType.valueOf(json["userType"].string),
    json["isFollowed"].bool,
    json["firstname"].string,
    json["lastname"].string,
    json["username"].string,
    Timestamp(json["birthday"].long),
    json["bio"].string,
    json["instagram"].string,
    json["gallery"].mapItems(PublisherDetailStringParser),
    json["articles"].mapItems(PublisherDetailArticleParser),
    json["facebook"].nullString,
    json["callTariff"].nullLong,
    json["twitter"].nullString,
    json["youtube"].nullString,
    json["claps"].nullInt,
    json["followers"].nullInt
)

/**
 * The tag is resolved by ArticleTag.valueOf and the font by TitleFont.fromValue. The timestamp is
 * built from a raw long.
 */
fun parsePublisherArticle(json: Json): PublisherDetailArticle = PublisherDetailArticle(
    json["articleId"].string,
    json["image"].string,
    json["title"].string,
    ArticleTag.valueOf(json["tag"].string),
    Timestamp(json["timestamp"].long),
    TitleFont.fromValue(json["titleFont"].string),
    json["clapsCount"].int
)

/**
 * The availability state arrives as a number. It stays null when missing and is otherwise
 * converted by AvailabilityState.fromValue.
 */
fun parseFollowingItem(json: Json): FollowingItem = FollowingItem(
    UserId(json["id"].string),
    json["image"].string,
    json["username"].string,
    UserType.valueOf(json["userType"].string),
    json["isFollowed"].bool,
    json["availabilityState"].nullInt?.let(AvailabilityState::fromValue)
)

/**
 * Only the id is required; the email may be missing.
 */
fun parseMakeMePublisherData(json: Json) = MakeMePublisherData(json["email"].nullString, json["id"].string)

/** `{appProducts: [...], activeSubscriptions: ["..."]}`; the Play details are joined later. */
fun parseAppProducts(json: Json): AppProducts = AppProducts(
    json["appProducts"].mapItems { AppProductWithSku(parseAppProduct(it), null) },
    json["activeSubscriptions"].mapItems(ActiveSubscriptionParser())
)

/**
 * The product price is read as a string, but each bonus package price is read as a float. Bonus
 * packages go through mapItemsFromNullArray, and the last bonus argument is always null here.
 */
fun parseAppProduct(json: Json): AppProduct = AppProduct(
    json["id"].int,
    json["uuid"].string,
    json["name"].string,
    ProductType.valueOf(json["type"].string),
    json["amount"].int,
    json["price"].string,
    json["validFrom"].nullInt,
    json["validUntil"].nullInt,
    json["amountAvailable"].nullInt,
    json["special"].bool,
    json["timesPurchased"].int,
    json["currentlyActive"].bool,
    json["bonusPackages"].mapItemsFromNullArray { bonus ->
        AppBonusProduct(
            bonus["id"].int, bonus["uuid"].string, bonus["name"].string, ProductType.valueOf(bonus["type"].string),
            bonus["amount"].int, bonus["price"].float, bonus["validFrom"].nullInt, bonus["validUntil"].nullInt,
            bonus["amountAvailable"].nullInt, bonus["special"].bool, bonus["timesPurchased"].int,
            bonus["packageId"].int, bonus["parentId"].int, null
        )
    }
)

/**
 * The whole body is the array; each element is read by NotificationListItemParser.
 */
fun parseNotificationList(json: Json): List<Notification> = json.mapItems(NotificationListItemParser())

/**
 * A missing type or an unknown name gives NotificationType.UNKNOWN instead of throwing, unlike the
 * valueOf calls elsewhere. The user, article and call tariff are built only when their key exists.
 * The additional data is always built, with every field inside it read as optional.
 */
fun parseNotificationItem(json: Json): Notification = Notification(
    json["id"].int,
    json["type"].nullString?.let { type -> NotificationType.values().find { it.name == type } } ?: NotificationType.UNKNOWN,
    json["seen"].bool,
    Timestamp(json["timestamp"].long),
    json["user"].takeIf { it.exists() }?.let(::parseUser),
    json["additionalData"].let { data ->
        NotificationAdditionalData(
            data["roomName"].nullString, data["roomId"].nullLong, data["viewers"].nullLong, data["amount"].nullLong,
            data["clapCount"].nullString, data["text"].nullString, data["title"].nullString, data["url"].nullString,
            data["challengeId"].nullLong, data["challengeCost"].nullLong, data["challengeName"].nullString
        )
    },
    json["article"].takeIf { it.exists() }?.let { article ->
        NotificationArticle(
            ArticleId(article["id"].string), article["title"].string, article["text"].string,
            ArticleType.valueOf(article["articleType"].string), article["image"].string, article["clapsCount"].int
        )
    },
    json["callTariff"].takeIf { it.exists() }?.let { VideoCallTeriff(it["price"].nullInt) }
)

/**
 * The id and media are required, while the destination URL may be absent.
 */
fun parseBannerItem(json: Json): Banners =
    Banners(json["id"].string, json["media"].string, json["destinationUrl"].nullString)

/** The leaderboard answer is a bare array of users; the filter it was asked with is kept beside it. */
fun parseLeaderboardUser(json: Json, filter: LeaderboardsFilter): Either<ApiError, LeaderboardUserWrapper> =
    json.parse { LeaderboardUserWrapper(json.mapItems(LeaderboardUserParser()), filter) }
