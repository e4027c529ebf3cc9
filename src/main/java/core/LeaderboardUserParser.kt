/*
 * Builds a LeaderboardUser from one JSON object. It reads id, username, role and the follow flag
 * as plain values, and the image, claps and credits as nullable values.
 */
package core

import common.Json
import common.exists
import common.get
import common.getBool
import common.getLong
import common.getNullLong
import common.getNullString
import common.getString

import ui.leaderboardsUI.LeaderboardUser

internal class LeaderboardUserParser : (Json) -> LeaderboardUser {
    override fun invoke(json: Json): LeaderboardUser {
        val id: Long = getLong(json["id"])
        val username: String = getString(json["username"])
        // valueOf throws IllegalArgumentException when the role string matches no UserType
        // constant name exactly.
        val role: UserType = UserType.valueOf(getString(json["role"]))
        // The thumbnail URL is nested two levels down, under resized then thumb.
        val imageUrl: String? = getNullString(json["resized"]["thumb"])
        val claps: Long? = getNullLong(json["claps"])
        val credits: Long? = getNullLong(json["credits"])
        val followed: Boolean = getBool(json["isFollowed"])
        val challengesJson = json["challenges"]
        // When the challenges key is absent, challenge stays null; when it is present, both all
        // and completed are read from it.
        val challenges: LeaderboardUser.Challenge? = if (!exists(challengesJson)) null
                else LeaderboardUser.Challenge(
            all = getLong(challengesJson["all"]),
            completed = getLong(challengesJson["completed"])
        )

        return LeaderboardUser(
            id = id,
            image = imageUrl,
            username = username,
            role = role,
            isFollowed = followed,
            claps = claps,
            credits = credits,
            challenge = challenges
        )
    }
}
