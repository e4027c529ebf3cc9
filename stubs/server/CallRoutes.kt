// Stands in for the backend's endpoints around a video call (core/CallUpdate.kt, core/UserRequests.kt): credits,
// a user's call tariff and profile, and a tip to the other party.
package server

fun Routes.callRoutes() {
    // LoadCredits: {credits}
    get("user/credits") { obj("credits" to me.credits) }
    // LoadVideoCallTariff: {price}, credits per started minute
    get("user/{id}/call-tariff") { obj("price" to account().callTariff) }
    // LoadUserProfile: the User
    get("user/{id}/profile") { account().user() }
    // SendTip: {count}, moved from the sender's credits to the user's
    post("user/{id}/tip") {
        val count = body.long("count") ?: fail(400, "Missing count")
        val from = me
        if (count <= 0 || from.credits < count) fail(402, "Not enough credits")
        from.credits -= count
        account().credits += count
        obj("credits" to from.credits)
    }
}

private fun Call.account(): Account = param("id").toLongOrNull()?.let(data::account) ?: fail(404, "No such user")
