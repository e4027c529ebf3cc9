package core

import common.Either
import common.Http
import common.HttpError
import common.IO
import common.Json
import common.Timestamp
import common.bool
import common.get
import common.int
import common.io
import common.long
import common.mapItems
import common.nullBool
import common.nullDouble
import common.nullInt
import common.nullLong
import common.nullString
import common.string
import effects.runHttp
import okhttp3.Response

// Copies of four functions the user branch writes in core/UserParsers.kt and core/UserRequests.kt,
// kept here only until that branch is merged: then this file goes.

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

fun parsePublisherArticle(json: Json): PublisherDetailArticle = PublisherDetailArticle(
    json["articleId"].string,
    json["image"].string,
    json["title"].string,
    ArticleTag.valueOf(json["tag"].string),
    Timestamp(json["timestamp"].long),
    TitleFont.fromValue(json["titleFont"].string),
    json["clapsCount"].int
)

fun getUserProfile(http: (Http) -> Either<HttpError, Response>, userId: UserId, token: Token, toMsg: (Either<ApiError, User>) -> Msg): IO<Msg> =
    io { toMsg(Http.Get(server("user/${userId.id}/profile"), headers(token)).runHttp(http) { parse { parseUser(this) } }) }
