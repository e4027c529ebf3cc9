/*
 * Pairs a room with its video controller, which can be null.
 */
package ui.homeUI

import core.RoomItem

data class RoomVideoPairItem(val room: RoomItem, val roomVideoController: RoomVideoController?)
