/*
 * Models push notification kinds as a sealed hierarchy, so a when over them can be exhaustive;
 * kinds that point at a target carry its id.
 */
package core

sealed class PushNotificationType {
    data class NEW_MESSAGE(val userId: String) : PushNotificationType()
    data class NEW_CALL(val userId: String) : PushNotificationType()
    data class NEW_ARTICLE(val articleId: String) : PushNotificationType()
    object SYSTEM_NOTIFICATION : PushNotificationType()
    object GENERAL_NOTIFICATION : PushNotificationType()
    object PUBLISHER_APPROVED : PushNotificationType()
    object PUBLISHER_DECLINED : PushNotificationType()
    object IN_CALL_CHARGE_CREDIT : PushNotificationType()
    object IN_CALL_BUY_PREMIUM : PushNotificationType()
    /**
     * Unlike the String ids above, this kind carries a numeric Long notification id.
     */
    data class START_STREAM(val notificationId: Long) : PushNotificationType()

    object UNKNOWN : PushNotificationType()
}
