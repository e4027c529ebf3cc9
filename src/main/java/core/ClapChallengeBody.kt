/*
 * Writes the clap count as the sole "amount" field of a request body.
 */
package core

import common.JsonBuilder

internal class ClapChallengeBody(private val clapsAmount: Int) : (JsonBuilder) -> Unit {

  override fun invoke(jsonBody: JsonBuilder) {
    with(jsonBody) {
      "amount" .. clapsAmount
    }
  }

}
