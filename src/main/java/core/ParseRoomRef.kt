/*
 * Turns Json into a RoomItem by delegating to Json::parseRoom.
 */
package core

import common.Json

internal object ParseRoomRef: (Json) -> RoomItem by Json::parseRoom
