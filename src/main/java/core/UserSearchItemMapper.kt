/*
 * Builds a user search item from one JSON result; image may be null, while the counts and follow
 * flag are read as int and bool.
 */
package core

import common.Json
import common.bool
import common.get
import common.int
import common.nullString
import common.string

object UserSearchItemMapper : (Json) -> UserSearchItem {
    override fun invoke(json: Json): UserSearchItem {
        return UserSearchItem(
            UserId(json["id"].string),
            json["username"].string,
            json["image"].nullString,
            json["followers"].int,
            json["articles"].int,
            UserType.valueOf(json["role"].string),
            json["isFollowed"].bool)
    }
}
