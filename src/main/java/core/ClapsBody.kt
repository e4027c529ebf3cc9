/*
 * Builds a request body holding the given clap count under "claps".
 */
package core

import common.JsonBuilder

class ClapsBody(private val clapsCount: Int) : (JsonBuilder) -> Unit {
  override fun invoke(jsonBody: JsonBuilder) {
    with(jsonBody) {
      "claps"..clapsCount
    }
  }
}
