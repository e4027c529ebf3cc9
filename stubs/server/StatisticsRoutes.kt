// Stands in for the backend's statistics endpoints (core/StatisticsUpdate.kt): a publisher's takings read from the
// payments of the ledger (calls, tips, entry fees, challenges, paid content), its customers, clappers and visitors
// per period, the balance of takings not yet redeemed, and redeems.
package server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/** What one credit pays out, in the publisher's redeem currency. */
const val CREDIT_VALUE = 0.05

/** Records in the ledger that [payer] paid [cost] credits to [earner] (type: a PurchaseType). */
fun Data.order(type: String, payer: Account, earner: Account, cost: Long, vararg extra: Pair<String, Any?>) {
    ledger += obj("type" to type, "from" to payer.id, "to" to earner.id, "credits" to cost, "timestamp" to date(), *extra)
}

/** The payments of the ledger (claps are given, not paid). */
private val Data.orders get() = ledger.filter { it.has("credits") }

/** The publisher's takings less what it redeemed. */
fun Data.earned(a: Account) = orders.filter { it.long("to") == a.id }.sumOf { it.long("credits")!! } -
    redeems.filter { it.long("userId") == a.id }.sumOf { it.long("credits")!! }

private fun JsonObject.time() = parseDate(str("timestamp")!!)
private fun day(time: Date) = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(time)
private fun statsUser(a: Account) = obj("id" to a.id.toString(), "username" to a.username, "image" to a.image, "role" to a.userType)

/** The start of a period in UTC: 0 today, 1 this month, 2 the year asked (this year when none); [next] steps one on. */
private fun start(period: Int, year: Int?) = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
    listOf(Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND).forEach { set(it, 0) }
    if (period >= 1) set(Calendar.DAY_OF_MONTH, 1)
    if (period == 2) { year?.let { set(Calendar.YEAR, it) }; set(Calendar.MONTH, 0) }
}
private fun Calendar.next(period: Int) = (clone() as Calendar).apply { add(listOf(Calendar.DATE, Calendar.MONTH, Calendar.YEAR)[period], 1) }

/** The period and year of the query, as the dates [from, to). */
private fun Call.window(): Pair<Date, Date> {
    val period = query("period")?.toInt() ?: 0
    return start(period, query("year")?.toInt()).let { it.time to it.next(period).time }
}

private fun Call.takings(window: Pair<Date, Date>) = data.orders.filter { it.long("to") == me.id && it.time() in window }
private operator fun Pair<Date, Date>.contains(time: Date) = !time.before(first) && time.before(second)

/** The top lists of the period; [type] (a TopStatsType) asks for one list, paged, else each holds five. */
private fun Call.statistics(type: String?): JsonObject {
    val window = window()
    val mine = data.articles.filter { it.long("publisherId") == me.id }
    val claps = data.ledger.filter { c -> c.has("claps") && mine.any { it.str("articleId") == c.str("articleId") } && c.time() in window }
    fun <T> List<T>.of(name: String) = if (type == null) take(5) else if (type == name) page() else null
    fun <K> Map<K, List<JsonObject>>.total(key: String) = mapValues { (_, items) -> items.sumOf { it.long(key)!! } }.entries.sortedByDescending { it.value }
    return obj(
        "topCustomers" to takings(window).groupBy { it.long("from")!! }.total("credits").of("CUSTOMERS")
            ?.map { obj("credits" to it.value, "customer" to statsUser(data.account(it.key)!!)) },
        "topInteractions" to claps.groupBy { it.long("from")!! }.total("claps").of("INTERACTION")
            ?.map { obj("claps" to it.value, "user" to statsUser(data.account(it.key)!!)) },
        "topVisitors" to data.visits.filter { it.long("publisherId") == me.id && it.time() in window }.groupingBy { it.long("userId")!! }
            .eachCount().entries.sortedByDescending { it.value }.of("VISITORS")?.map { statsUser(data.account(it.key)!!) },
        "topPosts" to (mine.sortedByDescending { it.long("clapsCount") }.of("POPULAR")
            ?: mine.sortedByDescending { a -> claps.count { it.str("articleId") == a.str("articleId") } }.of("COMMENTED"))
            ?.map { obj("id" to it.str("articleId"), "title" to it.str("title"), "claps" to it["clapsCount"]) })
}

private fun balance(credits: Long, currency: String) =
    obj("credits" to credits, "value" to String.format(Locale.US, "%.2f", credits * CREDIT_VALUE), "currency" to currency)

fun Routes.statisticsRoutes() {
    get("statistics/balance") {
        val currency = me.json.str("redeemCurrency") ?: "EUR"
        val pending = data.redeems.filter { it.long("userId") == me.id && it.str("state") == "PENDING" }.sumOf { it.long("credits")!! }
        obj("current" to balance(data.earned(me), currency), "pending" to balance(pending, currency))
    }
    // LoadPurchasesChart: the takings per day (per month for the year) and their total.
    get("statistics/chart") {
        val period = query("period")?.toInt() ?: 0
        val window = window()
        val takings = takings(window)
        val step = if (period == 2) 1 else 0
        val records = generateSequence(start(period, query("year")?.toInt())) { it.next(step) }
            .takeWhile { it.time.before(window.second) }.map { bucket ->
                val inBucket = takings.filter { it.time() in (bucket.time to bucket.next(step).time) }
                fun sum(type: String?) = inBucket.filter { type == null || it.str("type") == type }.sumOf { it.long("credits")!! }
                obj("date" to day(bucket.time), "values" to obj("total" to sum(null), "ONETOONE" to sum("ONETOONE"), "VIDEO" to sum("VIDEO")))
            }.toList()
        obj("periodStart" to day(window.first), "periodEnd" to day(Date(window.second.time - 1)), "records" to records,
            "totalPeriodRevenue" to takings.sumOf { it.long("credits")!! })
    }
    get("statistics") { statistics(null) }
    get("statistics/top") { statistics(query("type") ?: fail(400, "Missing type")) }
    // LoadHistory, LoadMoreHistory: the caller's orders as earner (with the user) or payer (with the publisher), of the
    // period: 0 the current balance's (since the last redeem), 2 the last 30 days, else as the statistics' periods.
    get("statistics/history") {
        val now = System.currentTimeMillis()
        val window = when (query("period")) {
            "0" -> Date(data.redeems.filter { it.long("userId") == me.id }.maxOfOrNull { it.long("createdAt")!! } ?: 0) to Date(now + 1)
            "2" -> Date(now - 30 * 24 * 3600_000L) to Date(now + 1)
            else -> window()
        }
        obj("period" to obj("from" to day(window.first), "to" to day(Date(window.second.time - 1))), "orders" to data.orders
            .filter { (it.long("to") == me.id || it.long("from") == me.id) && it.time() in window }
            .sortedByDescending { it.time() }.page().map { o ->
                val payer = data.account(o.long("from")!!)!!
                val earner = data.account(o.long("to")!!)!!
                obj("type" to o["type"], "cost" to o["credits"], "timestamp" to o["timestamp"], "callTime" to o["callTime"],
                    "user" to statsUser(payer).takeIf { earner === me },
                    "publisher" to obj("id" to earner.id.toString(), "username" to earner.username, "image" to earner.image).takeIf { payer === me },
                    "article" to data.articles.find { it.str("articleId") == o.str("articleId") }
                        ?.let { obj("id" to it.str("articleId"), "title" to it.str("title"), "claps" to it["clapsCount"]) })
            })
    }
    get("statistics/redeems") { obj("reedems" to data.redeems.filter { it.long("userId") == me.id }.sortedByDescending { it.long("createdAt") }) }
    // LoadUserStatistics: when the user joined, acted last, and what it paid the caller today, this month and ever.
    get("statistics/user/{id}") {
        val user = data.account(param("id").toLong()) ?: fail(404, "User does not exist")
        val theirs = data.orders.filter { it.long("from") == user.id }.sortedBy { it.time() }
        val withMe = theirs.filter { it.long("to") == me.id }
        fun revenue(from: Date) = withMe.filter { !it.time().before(from) }.partition { it.str("type") == "ONETOONE" }
            .let { (calls, content) -> obj("callRevenue" to calls.sumOf { it.long("credits")!! }, "contentRevenue" to content.sumOf { it.long("credits")!! }) }
        obj("joined" to (user.json.str("createdAt") ?: theirs.firstOrNull()?.str("timestamp") ?: date()),
            "lastActionWithAny" to theirs.lastOrNull()?.get("timestamp"), "lastActionWithCurrent" to withMe.lastOrNull()?.get("timestamp"),
            "todayRevenue" to revenue(start(0, null).time), "monthRevenue" to revenue(start(1, null).time), "lifetimeRevenue" to revenue(Date(0)))
    }
    // RedeemUsersBalance: all takings not yet redeemed go out to the redeem e-mail, pending until paid.
    post("statistics/redeem") {
        val email = me.json.str("redeemEmail")
        val currency = me.json.str("redeemCurrency")
        if (email.isNullOrBlank() || currency.isNullOrBlank()) fail(400, "Redeem e-mail or currency missing")
        if ('@' !in email) fail(422, "E-mail not supported")
        val credits = data.earned(me)
        if (credits <= 0) fail(409, "Not enough credit")
        data.redeems += obj("userId" to me.id, "state" to "PENDING", "amount" to credits * CREDIT_VALUE, "credits" to credits,
            "currency" to currency, "transactionId" to UUID.randomUUID().toString(), "createdAt" to System.currentTimeMillis())
        null
    }
}
