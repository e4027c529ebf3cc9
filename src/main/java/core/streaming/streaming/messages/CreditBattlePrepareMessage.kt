/*
 * Incoming notice that a credit battle is being prepared, carrying that battle.
 */
package core.streaming.streaming.messages

data class CreditBattlePrepareMessage(
        val type: String = "creditBattlePrepare",
        override val battle: CreditBattle
) : CreditBattleMessage(battle)
