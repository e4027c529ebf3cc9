/*
 * Reads a JSON node as a plain string through getString.
 */
package core

import common.Json
import common.getString

object PublisherDetailStringParser: (Json) -> String {
    override fun invoke(it: Json): String = getString(it)
}
