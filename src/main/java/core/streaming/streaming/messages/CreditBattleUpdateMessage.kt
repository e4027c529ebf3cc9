/*
 * Wraps a CreditBattle in a message tagged "creditBattleUpdate" by default.
 */
package core.streaming.streaming.messages

data class CreditBattleUpdateMessage(
    val type: String = "creditBattleUpdate",
    override val battle: CreditBattle
) : CreditBattleMessage(battle)
