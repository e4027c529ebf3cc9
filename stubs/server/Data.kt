// Stands in for the backend's database: the records of the backend stand-in, in memory, seeded from seed.json.
package server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

val gson = Gson()

/** A JSON object of the given pairs; null values are left out. */
fun obj(vararg pairs: Pair<String, Any?>): JsonObject = gson.toJsonTree(mapOf(*pairs)).asJsonObject

fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
fun JsonObject.long(key: String): Long? = get(key)?.takeUnless { it.isJsonNull }?.asLong
fun JsonObject.array(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { add(key, it) }
fun JsonElement.objects(): List<JsonObject> = asJsonArray.map { it.asJsonObject }

/** Dates as the app reads them: yyyy-MM-dd'T'HH:mm:ss in UTC. */
fun date(time: Date = Date()): String = dateFormat().format(time)
fun parseDate(text: String): Date = dateFormat().parse(text)
private fun dateFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

/** A user of any type. The record holds the User fields the app reads, plus password and credits. */
class Account(val json: JsonObject) {
    val id: Long get() = json["id"].asLong
    val email: String get() = json.str("email")!!
    var password: String
        get() = json.str("password")!!
        set(value) = json.addProperty("password", value)
    var username: String
        get() = json.str("username")!!
        set(value) = json.addProperty("username", value)
    /** BASIC, PREMIUM, PUBLISHER, or INVITED / PENDING / APPROVED for a publisher not yet let in. */
    var userType: String
        get() = json.str("userType")!!
        set(value) = json.addProperty("userType", value)
    var credits: Long
        get() = json.long("credits") ?: 0
        set(value) = json.addProperty("credits", value)
    /** Credits per started minute of a call with this user. */
    val callTariff: Long get() = json.long("callTariff") ?: 0
    val image: String? get() = json.str("image")
    /** Ids of the users this one follows. */
    val following: List<Long> get() = json["following"]?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }.orEmpty()

    /** The User of a session or profile: the record less password and credits, the id as a string. */
    fun user(): JsonObject = json.deepCopy().apply {
        remove("password"); remove("credits"); remove("following")
        addProperty("id", id.toString())
        addProperty("totalClapsCount", (long("acquiredClapsCount") ?: 0) + (long("purchasedClapsCount") ?: 0))
    }

    /** The User of the streaming socket. */
    fun streamUser(): JsonObject = obj("id" to id, "username" to username, "image" to image)
}

class Data(seed: File) {
    private val root = JsonParser.parseString(seed.readText()).asJsonObject
    val accounts = root["users"].objects().map(::Account).toMutableList()
    val categories = root["categories"].objects().toMutableList()
    val articles = root["articles"].objects().toMutableList()
    val conversations = root["conversations"].objects().toMutableList()
    val notifications = root["notifications"].objects().toMutableList()
    val rooms = root["rooms"].objects().toMutableList()
    val challengeSuggestions = root["challengeSuggestions"].objects().toMutableList()
    val documents = root["documents"].objects().toMutableList()
    /** Products on sale (products, purchase/confirm, payment/url), each purchase made, and card payments by id. */
    val products = root["products"].objects()
    val purchases = root["purchases"].objects().toMutableList()
    val payments = mutableListOf<JsonObject>()
    /** Credits and claps given, from one user to another, with their time (leaderboard); a payment carries its
     *  PurchaseType as "type" (Data.order), claps on an article its "articleId" (statistics). */
    val ledger = root["ledger"].objects().toMutableList()
    /** Banners by screen, redeem currencies, and the Facebook and Google tokens the sign-in services vouch for. */
    val banners: JsonObject = root["banners"].asJsonObject
    val redeemCurrencies: JsonArray = root["redeemCurrencies"].asJsonArray
    val socialTokens: JsonObject = root["socialTokens"].asJsonObject
    /** The statistics' redeems and looks at publisher profiles. */
    val redeems = root["redeems"].objects().toMutableList()
    val visits = root["visits"].objects().toMutableList()
    /** Store objects to begin with: "bucket/key" to text, or to "base64:…" for bytes. */
    val objects: JsonObject = root["objects"].asJsonObject
    /** Bearer token to account id. */
    val tokens = mutableMapOf<String, Long>()
    /** Push subscriptions (user/subscribe) by device uuid. */
    val pushSubscriptions = mutableMapOf<String, JsonObject>()

    fun account(id: Long) = accounts.find { it.id == id }
    fun accountByEmail(email: String) = accounts.find { it.email.equals(email, ignoreCase = true) }
    fun accountByToken(token: String) = tokens[token]?.let(::account)
    fun issueToken(account: Account): String = Backend.newToken().also { tokens[it] = account.id }
    fun room(id: Long) = rooms.find { it["id"].asLong == id }
    fun nextId(records: List<JsonObject>, key: String = "id"): Long = (records.maxOfOrNull { it[key].asLong } ?: 0) + 1
}
