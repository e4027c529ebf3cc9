/*
 * Converts a JSON node directly into its string value through getString.
 */
package core

import common.Json
import common.getString

internal class ActiveSubscriptionParser : (Json) -> String {
    override fun invoke(json: Json): String = getString(json)
}
