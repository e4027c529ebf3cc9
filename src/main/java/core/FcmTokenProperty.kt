/*
 * Property reference for AppState.fcmToken, whose signature gives a core.FCMToken result.
 */
package core

import kotlin.jvm.internal.PropertyReference1Impl

private object FcmTokenProperty :
    PropertyReference1Impl(AppState::class.java, "fcmToken", "getFcmToken()Lcore/FCMToken;", 0) {
    override fun get(receiver: Any?): Any? =
        (receiver as AppState).fcmToken
}
