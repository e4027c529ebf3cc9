/*
 * Reads a TopInteraction: the claps count comes from the top level, and the user comes from the
 * nested "user" object. That object's role must exactly name a UserType constant, or valueOf
 * throws.
 */
package core

import common.Json
import common.get
import common.getInt
import common.getNullString
import common.getString

val TopInteractionFromJson = { it: Json ->
    TopInteraction(
        clapsCount = it["claps"].getInt(),
        user = StatisticsUser(
            id = UserId(it["user"]["id"].getString()),
            userName = it["user"]["username"].getString(),
            imageUrl = it["user"]["image"].getNullString(),
            role = UserType.valueOf(it["user"]["role"].getString())
        )
    )
}
