package core

import common.JsonBuilder

/**
 * The goal is sent as given, with no range check here.
 */
internal class CreateCreditBattleBody(private val creditBattleGoal: Int) : (JsonBuilder) -> Unit {

  override fun invoke(jsonBody: JsonBuilder) {
    with(jsonBody) {
      // the nested battle object is sent in its serialized form
      "battle" .. JsonBuilder().apply {
        "goal" .. creditBattleGoal
      }.toString()
    }
  }

}
