// Stands in for the backend's user endpoints (core/UserMsg.kt, core/PushNotifications.kt).
package server

/** Account types that may not sign in yet; the login answers 403 with the type as reason. */
val notLetIn = setOf("INVITED", "PENDING", "APPROVED")

/** A session as the app keeps it: a new bearer token and the User. */
fun Call.session(account: Account) = obj("token" to data.issueToken(account), "user" to account.user())

fun Routes.userRoutes() {
    // LoginUser (core/LoginBody.kt): {email, password}
    post("user/login") {
        val account = data.accountByEmail(string("email"))?.takeIf { it.password == string("password") }
            ?: fail(401, "Wrong email or password")
        if (account.userType in notLetIn) refuse(account.userType)
        session(account)
    }
    // SubscribePushNotifications: {uuid, platform, type, FCMtoken?}
    post("user/subscribe") {
        val user = me
        data.pushSubscriptions[string("uuid")] = body.deepCopy().apply { addProperty("userId", user.id) }
        null
    }
    // LoadCredits: the caller's balance.
    get("user/credits") { obj("credits" to me.credits) }
}
