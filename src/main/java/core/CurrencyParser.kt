/*
 * Reads a JSON node as a string and wraps it in Currency.
 */
package core

import common.Json
import common.getString

internal class CurrencyParser : (Json) -> Currency {
    override fun invoke(json: Json): Currency = Currency(getString(json))
}
