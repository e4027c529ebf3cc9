package core

import core.streaming.streaming.messages.RoomUser

/**
 * Declaration order fixes each constant's ordinal, so reordering changes ordinal-based
 * comparisons.
 */
enum class UserType { BASIC, PREMIUM, PUBLISHER, PENDING, REJECTED, INVITED, APPROVED, UNDEFINED, SUPERADMIN }

/**
 * Users are the ones who call publishers: BASIC and PREMIUM. Null is no user.
 */
fun isUser(type: UserType?) = type == UserType.BASIC || type == UserType.PREMIUM

fun RoomUser.userType() = UserType.valueOf(role)
