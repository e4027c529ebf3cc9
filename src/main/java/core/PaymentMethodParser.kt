/*
 * Maps a JSON string to the PaymentMethod constant with that exact name.
 */
package core

import common.Json
import common.getString

internal class PaymentMethodParser : (Json) -> PaymentMethod {
    override fun invoke(json: Json): PaymentMethod = PaymentMethod.valueOf(getString(json))
}
