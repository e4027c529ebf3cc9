/*
 * Turns a JSON object into a PublishersBalance, building the current and pending Balance from the
 * same three fields each.
 */
package core

import common.Json
import common.get
import common.getInt
import common.getString

/**
 * Each part reads credits as an int, value as a string, and currency through
 * Balance.Currency.fromCode.
 */
val BalanceFromJson = { it: Json ->
    PublishersBalance(
        current = Balance(
            credits = it["current"]["credits"].getInt(),
            value = it["current"]["value"].getString(),
            currency = Balance.Currency.fromCode(it["current"]["currency"].getString())),
        pending = Balance(
            credits = it["pending"]["credits"].getInt(),
            value = it["pending"]["value"].getString(),
            currency = Balance.Currency.fromCode(it["pending"]["currency"].getString()))
    )
}
