// Stands in for the backend's publisher, search, document and credit endpoints (core/PublisherUpdate.kt,
// SearchUpdate.kt, DocumentsUpdate.kt, CallUpdate.kt): publisher lists and profiles, follows and blocks (ids kept in
// the account's "following" and "blocked"), search, documents and texts, credits.
package server

import com.google.gson.JsonObject

private val members = setOf("BASIC", "PREMIUM", "PUBLISHER")

/** Whether the account's id list [key] ("following", "blocked") holds [id]. */
fun Account.has(key: String, id: Long) = json[key]?.takeIf { it.isJsonArray }?.asJsonArray?.any { it.asLong == id } == true
private fun Account.mark(key: String, id: Long, on: Boolean) = json.array(key).let { ids ->
    ids.removeAll { it.asLong == id }
    if (on) ids.add(id)
}

private fun Call.account(): Account = data.account(param("id").toLong()) ?: fail(404, "User does not exist")
private fun Call.publisher(): Account = account().takeIf { it.userType == "PUBLISHER" } ?: fail(404, "Publisher does not exist")
private fun Data.articlesOf(id: Long) = articles.filter { it.long("publisherId") == id }.sortedByDescending { it.str("timestamp") }
private fun Data.followers(id: Long) = accounts.count { it.has("following", id) }
private fun Data.claps(id: Long) = articlesOf(id).sumOf { it.long("clapsCount") ?: 0 }
private fun Call.matches(a: Account) = a.username.contains(query("query").orEmpty(), ignoreCase = true)

/** A publisher or user of a search list (PublisherSearchItem, UserSearchItem). */
private fun Call.listed(a: Account) = obj("id" to a.id, "username" to a.username, "image" to a.image,
    "resized_image" to obj("medium" to a.image, "thumb" to a.image, "large" to a.image), "followers" to data.followers(a.id),
    "articles" to data.articlesOf(a.id).size, "role" to a.userType, "isFollowed" to me.has("following", a.id),
    "isMyReferrer" to (me.json.long("ambasadorId") == a.id))

private fun publisherArticle(a: JsonObject) = obj("articleId" to a.str("articleId"), "image" to a.str("image"), "title" to a.str("title"),
    "tag" to a.str("tag"), "timestamp" to parseDate(a.str("timestamp")!!).time, "titleFont" to a.str("titleFont"), "clapsCount" to a["clapsCount"])

fun Routes.publisherRoutes() {
    // LoadPublishers, LoadMorePublishers: publishers but the caller whose username holds the query.
    get("publisher") { data.accounts.filter { it.userType == "PUBLISHER" && it !== me && matches(it) }.page().map { listed(it) } }
    // LoadPublisherCallList: publishers but the caller, of gender (ALL: any).
    get("publisher/call-list") {
        val gender = query("gender") ?: "ALL"
        data.accounts.filter { it.userType == "PUBLISHER" && it !== me && (gender == "ALL" || it.json.str("gender") == gender) }.page()
            .map { obj("id" to it.id.toString(), "username" to it.username, "image" to it.image, "claps" to data.claps(it.id), "callTariff" to it.callTariff) }
    }
    // LoadEarnedCredits: the publisher's takings not yet redeemed.
    get("publisher/earned-credits") { obj("credits" to data.earned(me)) }
    // LoadPublisherDetail: the profile, gallery and articles; another user's look counts as a visit.
    get("publisher/{id}") {
        val p = publisher()
        if (p !== me) data.visits += obj("userId" to me.id, "publisherId" to p.id, "timestamp" to date())
        val articles = data.articlesOf(p.id)
        p.user().apply {
            listOf("firstname", "lastname", "bio", "instagram").forEach { if (str(it) == null) addProperty(it, "") }
            if (long("birthday") == null) addProperty("birthday", 0)
            addProperty("isFollowed", me.has("following", p.id))
            add("gallery", gson.toJsonTree(articles.flatMap { it.array("gallery") }))
            add("articles", gson.toJsonTree(articles.map(::publisherArticle)))
            addProperty("claps", data.claps(p.id))
            addProperty("followers", data.followers(p.id))
        }
    }
    // LoadPublisherArticles, LoadMorePublisherArticles: newest first, older than before (ms; 0: the newest).
    get("publisher/{id}/articles") { data.articlesOf(publisher().id).map(::publisherArticle).pageBefore { it.long("timestamp")!! } }
    post("publisher/{id}/follow") { me.mark("following", publisher().id, true); null }
    post("publisher/{id}/unfollow") { me.mark("following", account().id, false); null }
    // BlockPublisher: the user leaves the caller's conversations.
    post("publisher/{id}/block") { me.mark("blocked", account().id, true); null }

    // LoadContentItemList: articles of the categories (none: all) by publishers of gender; premium ones locked for BASIC.
    get("search/content") {
        val ids = query("categoryIds").orEmpty().split(',').mapNotNull { it.toLongOrNull() }
        val gender = query("gender") ?: "ALL"
        data.articles.sortedByDescending { it.str("timestamp") }.map { it to data.account(it.long("publisherId")!!)!! }.filter { (a, p) ->
            (ids.isEmpty() || a.long("categoryId") in ids) && (gender == "ALL" || p.json.str("gender") == gender)
        }.mapIndexed { i, (a, p) ->
            obj("imageUrl" to a.str("image"), "order" to i, "articleId" to a.str("articleId"), "title" to a.str("title"),
                "gender" to (p.json.str("gender") ?: "ALL"), "premiumContentLocked" to (a.str("tag") == "PREMIUM" && me.userType == "BASIC"))
        }.page()
    }
    // LoadArticles, LoadUsers: titles and usernames holding the query.
    get("search/articles") {
        data.articles.filter { it.str("title")!!.contains(query("query").orEmpty(), ignoreCase = true) }.page()
            .map { obj("id" to it.str("articleId"), "title" to it.str("title"), "image" to it.str("image")) }
    }
    get("search/users") { data.accounts.filter { it.userType in members && it !== me && matches(it) }.page().map { listed(it) } }

    // LoadDocument (also before sign-in), LoadContent.
    get("document/{ref}") {
        data.documents.find { it.str("key") == param("ref") && it.has("fileUrl") }?.let { obj("fileUrl" to it["fileUrl"], "title" to it["title"]) }
            ?: fail(404, "No document ${param("ref")}")
    }
    get("content/{key}") {
        data.documents.find { it.str("key") == param("key") && it.has("content") }?.let { obj("content" to it["content"]) }
            ?: fail(404, "No content ${param("key")}")
    }
    // LoadCredits.
    get("user/credits") { obj("credits" to me.credits) }
}
