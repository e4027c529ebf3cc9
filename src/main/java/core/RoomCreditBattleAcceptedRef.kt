/*
 * Property reference that reads roomCreditBattleAccepted from an AppState when invoked.
 */
package core

val RoomCreditBattleAcceptedRef = AppState::roomCreditBattleAccepted
