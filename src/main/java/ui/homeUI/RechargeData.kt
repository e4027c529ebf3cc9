/*
 * Immutable holder for a single room, which may be null.
 */
package ui.homeUI

import core.RoomItem

data class RechargeData(val room: RoomItem?)
