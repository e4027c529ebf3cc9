/*
 * Turns API JSON objects into the article, category, claps and meetup models. The plain parsers
 * (article item, category, meetup, publisher, popularity) return the model directly, and the
 * article list and detail parsers call them for nested objects. parseArticleDetail and
 * parseClapsGiven wrap their work in parse and return an Either. The two purchase parsers do not
 * build a new detail. They copy the ArticleDetail the caller already holds and replace only the
 * fields that the purchase answer carries.
 */
package core

import common.Either
import common.Json
import common.Timestamp
import common.array
import common.date
import common.get
import common.int
import common.mapItems
import common.nullArray
import common.nullBool
import common.nullInt
import common.nullString
import common.string
import signaling.AvailabilityState

// Article JSON as the API answers it (field names are the models' own). Item parsers throw on a
// missing field; the calls wrapping them in parse turn that into ApiError.Parsing.

fun Json.parseArticleItem(): ArticleItem = ArticleItem(
    ArticleId(this["articleId"].string),
    this["title"].string,
    this["image"].string,
    ArticleTag.valueOf(this["tag"].string),
    TitleFont.fromValue(this["titleFont"].string),
    Timestamp(this["timestamp"].date.time),
    this["publisher"].parseArticlePublisher(),
    this["articleCategory"].parseArticleCategory(),
    this["clapsCount"].int,
    this["availabilityState"].nullInt?.let(AvailabilityState::fromValue),
    this["popularity"].nullArray?.map { it.parseArticlePopularity() }
)

/**
 * The fields read with string, int, array or date are required; the others may be absent. An
 * unknown "tag" makes the enum's valueOf throw IllegalArgumentException, which fails the whole
 * detail. A single bad entry in "featuredArticles" does the same, because each entry goes through
 * parseArticleItem. The detail reads its category from "category", while the list item reads it
 * from "articleCategory".
 */
fun Json.parseArticleDetail(): Either<ApiError, ArticleDetail> = parse {
    // The arguments are positional and several neighbouring ones are Strings, so swapping two of
    // them still compiles; their order must follow ArticleDetail's constructor.
    ArticleDetail(
        ArticleId(this["articleId"].string),
        this["title"].string,
        this["image"].string,
        this["originalImage"].nullString,
        this["text"].string,
        ArticleTag.valueOf(this["tag"].string),
        TitleFont.fromValue(this["titleFont"].string),
        Timestamp(this["timestamp"].date.time),
        this["publisher"].parseArticlePublisher(),
        this["gallery"].array.map { it.string },
        this["articleOriginalGallery"].nullArray?.map { it.string },
        this["videos"].mapItems(ArticleVideoParser),
        this["featuredArticles"].nullArray?.map { it.parseArticleItem() },
        this["category"].parseArticleCategory(),
        this["shareUrl"].nullString,
        this["articleLink"].nullString,
        this["clapsCount"].int,
        this["popularity"].nullArray?.map { it.parseArticlePopularity() },
        this["premiumContentLocked"].nullBool,
        this["price"].nullInt
    )
}

/** A bought video answers with the article's videos, now playable. */
fun Json.parseArticlePurchase(article: ArticleDetail): Either<ApiError, ArticleDetail> = parse {
    // Only videos changes. Text, gallery and premiumContentLocked stay as they were in the article
    // that was passed in.
    article.copy(videos = this["videos"].mapItems(ArticleVideoParser))
}

/** Bought premium content answers with the unlocked text, gallery and videos. */
fun Json.parseArticlePremiumContent(article: ArticleDetail): Either<ApiError, ArticleDetail> = parse {
    // premiumContentLocked becomes false without reading the answer. originalImage and
    // articleOriginalGallery keep their old values, because the answer is not read for them.
    article.copy(
        text = this["text"].string,
        gallery = this["gallery"].array.map { it.string },
        videos = this["videos"].mapItems(ArticleVideoParser),
        premiumContentLocked = false
    )
}

/**
 * All three fields are required, so a category missing "image" throws in the item parser that
 * calls this.
 */
fun Json.parseArticleCategory(): ArticleCategory =
    ArticleCategory(this["id"].int, this["name"].string, this["image"].string)

/**
 * The three remaining counts are copied as the server reports them; none is worked out on the
 * device.
 */
fun Json.parseClapsGiven(): Either<ApiError, GiveClapsResponse> = parse {
    GiveClapsResponse(this["remainingPurchasedClaps"].int, this["remainingAcquiredClaps"].int, this["remainingTotalClaps"].int)
}

/**
 * validFrom and validTo are kept as raw strings and are not parsed as dates here.
 */
fun Json.parseMeetupItem(): Meetup =
    Meetup(this["id"].int, this["title"].string, this["description"].string, this["validFrom"].string, this["validTo"].string)

/**
 * Here "callTariff" is a required int. The conversation user reads the same key as an optional
 * Long.
 */
private fun Json.parseArticlePublisher(): ArticlePublisher =
    ArticlePublisher(UserId(this["id"].string), this["username"].string, this["image"].string, this["callTariff"].int)

/**
 * Both values are read with nullInt, so a popularity entry without a rate or a count still parses.
 */
private fun Json.parseArticlePopularity(): ArticlePopularity =
    ArticlePopularity(this["rate"].nullInt, this["count"].nullInt)
