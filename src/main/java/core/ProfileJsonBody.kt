/*
 * Fills a JSON body with a user's profile fields. Null optional fields fall back to an empty
 * string, birthday falls back to 0 and gender to MALE.
 */
package core

import common.JsonBuilder

class ProfileJsonBody(
        private val user: User
) : (JsonBuilder) -> Unit {

    override fun invoke(jsonBody: JsonBuilder) {
        // The keys redeemsEmail and redeemsCurrency are filled from redeemEmail and
        // redeemCurrency, so the JSON keys and the model names differ.
        with(jsonBody) {
            "username" .. user.username
            "image" .. user.image
            "firstname" .. (user.firstname ?: "")
            "lastname" .. (user.lastname ?: "")
            "birthday" .. (user.birthday ?: 0L)
            "instagram" .. (user.instagram ?: "")
            "facebook" .. (user.facebook ?: "")
            "twitter" .. (user.twitter ?: "")
            "youtube" .. (user.youtube ?: "")
            "bio" .. user.bio
            "redeemsEmail" .. (user.redeemEmail ?: "")
            "redeemsCurrency" .. (user.redeemCurrency ?: "")
            "gender" .. (user.gender ?: "MALE")
        }
    }
}
