/*
 * Property reference that reads clearRoomChat from an AppState when invoked.
 */
package core

val RoomChatClearRef = AppState::clearRoomChat
