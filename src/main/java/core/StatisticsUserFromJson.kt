/*
 * Reads a StatisticsUser from JSON, with the image as a nullable string. UserType.valueOf throws
 * if role names no constant.
 */
package core

import common.Json
import common.get
import common.getNullString
import common.getString

val StatisticsUserFromJson = { it: Json ->
    StatisticsUser(
        id = UserId(it["id"].getString()),
        userName = it["username"].getString(),
        imageUrl = it["image"].getNullString(),
        role = UserType.valueOf(it["role"].getString())
    )
}
