/*
 * Matches two values only when both are RoomVideoPairItem with the same room id.
 */
package ui.homeUI

internal object RoomItemMatcher: (Any?, Any?) -> Boolean {
    override fun invoke(old: Any?, new: Any?): Boolean =
        old is RoomVideoPairItem && new is RoomVideoPairItem && old.room.id == new.room.id
}
