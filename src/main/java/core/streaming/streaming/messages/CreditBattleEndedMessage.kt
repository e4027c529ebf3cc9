/*
 * Incoming notice that a credit battle ended, carrying that battle.
 */
package core.streaming.streaming.messages

data class CreditBattleEndedMessage(
        val type: String = "creditBattleEnded",
        override val battle: CreditBattle
) : CreditBattleMessage(battle)
