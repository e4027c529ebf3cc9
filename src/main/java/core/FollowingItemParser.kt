/*
 * Function object that delegates turning JSON into a FollowingItem to parseFollowingItem.
 */
package core

import common.Json

internal class FollowingItemParser : (Json) -> FollowingItem {
    override fun invoke(json: Json): FollowingItem = parseFollowingItem(json)
}
