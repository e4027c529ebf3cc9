/*
 * Copies six profile fields from the upgrade data into a JSON body; the name field is written
 * under the firstname key.
 */
package core

import common.JsonBuilder

internal class MakePublisherBody(private val userData: RegistrationData.UpgradeBasicData) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "firstname" .. userData.name
            "lastname" .. userData.lastname
            "birthday" .. userData.birthday
            "instagram" .. userData.instagram
            "bio" .. userData.bio
            "gender" .. userData.gender
        }
    }
}
