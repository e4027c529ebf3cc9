/*
 * Builds one PublisherSearchItem from a JSON object, reading its id, username, image sizes,
 * counts, role, and follow and referrer flags.
 */
package core

import common.Json
import common.get
import common.getBool
import common.getInt
import common.getLong
import common.getNullString
import common.getString

object PublisherSearchItemParser: (Json) -> PublisherSearchItem {
    /**
     * The three image sizes are read as nullable strings in medium, thumb, large order, while role
     * must exactly match a UserType constant name or valueOf throws IllegalArgumentException.
     */
    override fun invoke(it: Json): PublisherSearchItem =
        PublisherSearchItem(
            getLong(it["id"]),
            getString(it["username"]),
            ImageHolder(
                getNullString(it["resized_image"]["medium"]),
                getNullString(it["resized_image"]["thumb"]),
                getNullString(it["resized_image"]["large"])
            ),
            getInt(it["followers"]),
            getInt(it["articles"]),
            UserType.valueOf(getString(it["role"])),
            getBool(it["isFollowed"]),
            getBool(it["isMyReferrer"])
        )
}
