/*
 * Fills a registration request body. Device and token data first go into a separate JsonBuilder,
 * which is written as one string value under notifications. The account fields, the profile
 * fields, the time zone and an optional ambasadorId follow in the outer body.
 */
package core

import common.JsonBuilder

class RegisterBodyBuilder(
        private val userData: RegistrationData,
        private val timeZoneId: String,
        private val deviceId: String,
        private val authData: AuthorizationData,
        private val fcmToken: FCMToken
) : (JsonBuilder) -> Unit {

    override fun invoke(jsonBody: JsonBuilder) {
        // The inner builder is finished before the outer body is written and is stored through its
        // toString(), so notifications holds text rather than a nested object. A null FCM token is
        // sent as an empty string.
        val notificationsJson = JsonBuilder().apply {
            "uuid" .. deviceId
            "platform" .. authData.platform
            "type" .. authData.type
            "FCMtoken" .. (fcmToken.value ?: "")
        }
        // userData must be a PublisherRegistrationData. For any other subtype the cast below
        // throws after the username, email, password and image keys have already been written.
        with(jsonBody) {
            "notifications" .. notificationsJson.toString()
            "username" .. userData.username
            "email" .. userData.email
            "password" .. userData.password
            "image" .. userData.image
            // The remaining fields are only present on publisher registrations
            val publisherData = userData as RegistrationData.PublisherRegistrationData
            "firstname" .. publisherData.name
            "lastname" .. publisherData.lastname
            "birthday" .. publisherData.birthday
            "instagram" .. publisherData.instagram
            "facebook" .. publisherData.facebook
            "twitter" .. publisherData.twitter
            "youtube" .. publisherData.youtube
            "timezone" .. timeZoneId
            "bio" .. publisherData.bio
            "gender" .. publisherData.gender
            // The ambasadorId key is written only when the value is non-null, so registrations
            // without it omit the key entirely.
            if (publisherData.ambasadorId != null) "ambasadorId" .. publisherData.ambasadorId!!
        }
    }

}
