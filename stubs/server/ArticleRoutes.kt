// Stands in for the backend's article endpoints (core/ArticlesRequests.kt, core/ArticlesJson.kt, video/Videos.kt):
// the feed and its filters, the publisher's own articles (post, edit, delete), claps, purchases of premium content and
// videos, reports, categories, ongoing meetups and presigned upload URLs into the object store.
package server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Date

/** Credits a paid video costs (tariffs/premium). */
private const val PREMIUM_TARIFF = 10.0

/** The filter chips that travel in categoryIds beside the real ids (core/Api.kt). */
private const val FOLLOWED = 31L
private const val MY_PAID = 32L
private const val CONTEST = 34L

private fun JsonObject.ids(key: String): List<Long> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()

private fun Call.article(): JsonObject = data.articles.find { it.str("articleId") == param("id") } ?: fail(404, "Article does not exist")
private fun Call.ownArticle(): JsonObject = article().also { if (!owns(it)) fail(403, "Not your article") }
private fun Call.owns(article: JsonObject) = article.long("publisherId") == me.id
private fun Call.publisher(article: JsonObject): Account = data.account(article.long("publisherId")!!)!!

/** A premium article's text past its first paragraph, gallery and videos are locked until bought; premium users read it. */
private fun Call.contentLocked(article: JsonObject) = article.str("tag") == "PREMIUM" && !owns(article) &&
    me.userType != "PREMIUM" && me.id !in article.ids("paidBy")
/** A premium article's videos play once its content or its videos are bought. */
private fun Call.videosLocked(article: JsonObject) = article.str("tag") == "PREMIUM" && !owns(article) &&
    me.id !in article.ids("paidBy") && me.id !in article.ids("videoPaidBy")

/** The videos as the caller may see them: a locked one has no url and no stream. */
private fun Call.videos(article: JsonObject) = article.array("videos").objects()
    .map { video -> video.deepCopy().apply { if (videosLocked(article)) { remove("url"); remove("stream") } } }

/** The article in a list (ArticleItem). */
private fun Call.item(article: JsonObject): JsonObject = publisher(article).let { publisher ->
    obj("articleId" to article["articleId"], "title" to article["title"], "image" to article["image"], "tag" to article["tag"],
        "titleFont" to article["titleFont"], "timestamp" to article["timestamp"], "clapsCount" to article["clapsCount"],
        "publisher" to obj("id" to publisher.id.toString(), "username" to publisher.username, "image" to publisher.image,
            "callTariff" to publisher.callTariff),
        "articleCategory" to data.categories.find { it.long("id") == article.long("categoryId") }, "popularity" to article.array("popularity"))
}

/** The article opened (ArticleDetail); its author also gets the originals the edit form starts from. */
private fun Call.detail(article: JsonObject): JsonObject = item(article).apply {
    val locked = contentLocked(article)
    add("category", remove("articleCategory"))
    addProperty("text", article.str("text")!!.let { if (locked) it.substringBefore("\n\n") else it })
    add("gallery", article["gallery"])
    add("videos", gson.toJsonTree(videos(article)))
    add("shareUrl", article["shareUrl"])
    add("articleLink", article["shareUrl"])
    add("price", article["price"])
    addProperty("premiumContentLocked", locked)
    if (owns(article)) { add("originalImage", article["image"]); add("articleOriginalGallery", article["gallery"]) }
}

/**
 * Writes the form's fields (core/ArticleFormBody.kt, ArticleUpdateBody.kt); each video comes as a JSON string of {url, coverUrl}
 * and plays from its stream, the uploaded file itself.
 */
private fun Call.write(article: JsonObject): JsonObject = article.apply {
    addProperty("title", string("title"))
    listOf("titleFont", "text", "image").forEach { key -> body[key]?.let { add(key, it) } }
    body["articleGallery"]?.let { add("gallery", it) }
    body.str("articleType")?.let { addProperty("tag", it) }
    body.long("categoryId")?.let { addProperty("categoryId", it) }
    add("videos", JsonArray().apply {
        body.array("videos").forEachIndexed { i, element ->
            val video = if (element.isJsonPrimitive) JsonParser.parseString(element.asString).asJsonObject else element.asJsonObject
            add(obj("id" to "${article.str("articleId")}-${i + 1}", "url" to video.str("url"), "coverUrl" to video.str("coverUrl"),
                "originalCoverUrl" to video.str("coverUrl"), "isConverted" to true, "stream" to obj("url" to video.str("url"), "cookies" to JsonArray())))
        }
    })
    if (long("categoryId") == null) fail(400, "Missing categoryId")
}

/** Moves credits from the caller to the article's publisher; 409 without enough. */
private fun Call.pay(article: JsonObject, amount: Long) {
    if (me.credits < amount) fail(409, "Not enough credits")
    me.credits -= amount
    publisher(article).credits += amount
}

fun Routes.articleRoutes() {
    // LoadAllArticlesList, RefreshAllArticlesList, LoadMoreAllArticlesList: newest first, not reported by the caller, of
    // publishers of gender (ALL: any), in the given categories (none: all), narrowed by the chips followed, my paid, contest.
    get("articles") {
        val gender = query("gender") ?: "ALL"
        val ids = query("categoryIds")?.split(',')?.mapNotNull { it.toLongOrNull() }.orEmpty()
        val categories = ids.filter { it < 30 }
        val following = me.json["following"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()
        data.articles.filter { article ->
            me.id !in article.ids("reportedBy") && (gender == "ALL" || publisher(article).json.str("gender") == gender) &&
                (categories.isEmpty() || article.long("categoryId") in categories) &&
                (FOLLOWED !in ids || article.long("publisherId") in following) &&
                (MY_PAID !in ids || me.id in article.ids("paidBy") + article.ids("videoPaidBy")) &&
                (CONTEST !in ids || article.array("popularity").size() > 0)
        }.sortedByDescending { it.str("timestamp") }.page().map { item(it) }
    }
    // LoadAllUserArticlesList and its refresh and more: the signed-in publisher's own, newest first.
    get("user/articles") { data.articles.filter { owns(it) }.sortedByDescending { it.str("timestamp") }.page().map { item(it) } }
    // LoadOngoingMeetups: the contests running now.
    get("meetups/ongoing") { data.meetups.filter { Date() in parseDate(it.str("validFrom")!!)..parseDate(it.str("validTo")!!) } }
    get("categories") { data.categories.page() }
    get("tariffs/premium") { obj("price" to PREMIUM_TARIFF) }
    // LoadArticleDetail: 404 for an unknown or deleted article.
    get("articles/{id}") { detail(article()) }
    // CreateArticle: publishers only.
    post("articles") {
        if (me.userType != "PUBLISHER") fail(403, "Only publishers post articles")
        val id = data.nextId(data.articles, "articleId")
        val article = write(obj("articleId" to id.toString(), "publisherId" to me.id, "timestamp" to date(), "clapsCount" to 0,
            "price" to (body.long("price") ?: 0), "tag" to "BASIC", "titleFont" to "MONTSERRAT", "text" to "", "image" to "",
            "gallery" to JsonArray(), "shareUrl" to "${Backend.base}/article/$id"))
        data.articles += article
        detail(article)
    }
    // UpdateArticle: the author's only.
    put("articles/{id}") { detail(write(ownArticle())) }
    delete("articles/{id}") { data.articles.remove(ownArticle()); null }
    // ReportArticle: 403 when the caller reported it already; it leaves the caller's feed.
    post("articles/{id}/report") {
        val article = article()
        if (me.id in article.ids("reportedBy")) fail(403, "You already reported this article")
        article.array("reportedBy").add(me.id)
        null
    }
    // GiveClaps {claps}: spends the caller's claps (acquired first), 409 without enough; the publisher is told.
    post("articles/{id}/claps") {
        val article = article()
        val amount = body.long("claps") ?: fail(400, "Missing claps")
        val acquired = me.json.long("acquiredClapsCount") ?: 0
        val purchased = me.json.long("purchasedClapsCount") ?: 0
        if (acquired + purchased < amount) fail(409, "Not enough claps")
        me.json.addProperty("acquiredClapsCount", maxOf(0, acquired - amount))
        me.json.addProperty("purchasedClapsCount", purchased - maxOf(0, amount - acquired))
        article.addProperty("clapsCount", article.long("clapsCount")!! + amount)
        data.notifications += obj("id" to data.nextId(data.notifications), "userId" to article.long("publisherId"), "type" to "NEW_CLAP",
            "seen" to false, "timestamp" to date(), "fromUserId" to me.id, "articleId" to article["articleId"],
            "additionalData" to obj("clapCount" to amount.toString()))
        obj("remainingPurchasedClaps" to me.json.long("purchasedClapsCount"), "remainingAcquiredClaps" to me.json.long("acquiredClapsCount"),
            "remainingTotalClaps" to acquired + purchased - amount)
    }
    // BuyArticleContent: the price in credits to the publisher, once; answers the unlocked text, gallery and videos.
    post("articles/{id}/content/purchase") {
        val article = article()
        if (contentLocked(article) || videosLocked(article)) { pay(article, article.long("price") ?: 0); article.array("paidBy").add(me.id) }
        obj("text" to article["text"], "gallery" to article["gallery"], "videos" to videos(article))
    }
    // BuyArticleVideo: the premium tariff in credits to the publisher, once; answers the now playable videos.
    post("articles/{id}/video/purchase") {
        val article = article()
        if (videosLocked(article)) { pay(article, PREMIUM_TARIFF.toLong()); article.array("videoPaidBy").add(me.id) }
        obj("videos" to videos(article))
    }
    // GetPresignedUri {files:[{name, mimeType}]}: a signed PUT target in the object store per file, and its plain url.
    post("files/presigned") {
        body.array("files").objects().map { file ->
            val url = backend.store.url(Backend.bucket, "uploads/${Backend.newToken()}/${file.str("name")}")
            obj("signedUrl" to "$url?signature=${Backend.newToken()}", "url" to url)
        }
    }
}
