package core

import common.JsonBuilder
import kotlin.Unit

internal class InviteUsersBodyBuilder(
    private val userIds: List<Long>,
    private val creditBattleGoal: Int?
) : ((JsonBuilder) -> Unit) {
    override fun invoke(jsonBody: JsonBuilder) {
        // A null creditBattleGoal adds no "battle" key; inside apply "goal" goes to the new
        // builder, while let keeps jsonBody as receiver.
        with(jsonBody) {
            "userIds" .. userIds
            // The battle goal is sent as a nested JSON object in string form
            creditBattleGoal?.let { goal ->
                JsonBuilder()
                    .apply { "goal" .. goal }
                    .toString()
                    .let { "battle" .. it }
            }
        }
    }
}
