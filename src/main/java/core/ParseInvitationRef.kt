/*
 * Turns Json into a RoomInvitation by delegating to Json::parseInvitation.
 */
package core

import common.Json
import core.streaming.streaming.messages.RoomInvitation

internal object ParseInvitationRef: (Json) -> RoomInvitation by Json::parseInvitation
