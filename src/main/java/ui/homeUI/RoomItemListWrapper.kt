/*
 * Ignores the new value and returns a one-element list holding the old value.
 */
package ui.homeUI

internal object RoomItemListWrapper: (Any?, Any?) -> List<Any?> {
    override fun invoke(old: Any?, new: Any?): List<Any?> =
       listOf(old)
}
