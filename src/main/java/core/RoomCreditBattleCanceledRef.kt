/*
 * Property reference that reads roomCreditBattleCanceled from an AppState when invoked.
 */
package core

val RoomCreditBattleCanceledRef = AppState::roomCreditBattleCanceled
