/*
 * Sealed incoming-message base exposing the battle shared by the prepare, start and end messages.
 */
package core.streaming.streaming.messages

sealed class CreditBattleMessage(
        open val battle: CreditBattle
) : StreamingMessageIn()
