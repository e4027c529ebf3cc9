/*
 * Incoming notice that a credit battle has started, carrying that battle.
 */
package core.streaming.streaming.messages

data class CreditBattleStartedMessage(
        val type: String = "creditBattleStarted",
        override val battle: CreditBattle
) : CreditBattleMessage(battle)
