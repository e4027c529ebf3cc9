/*
 * Property reference that reads roomChatHistory from an AppState when invoked.
 */
package core

val RoomChatHistoryRef = AppState::roomChatHistory
