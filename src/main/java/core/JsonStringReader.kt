/*
 * Reads the whole Json value as a single string with getString.
 */
package core

import common.Json
import common.getString

object JsonStringReader : (Json) -> String {
  override fun invoke(it: Json): String {
    return it.getString()
  }
}
