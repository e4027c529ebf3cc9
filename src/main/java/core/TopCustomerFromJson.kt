/*
 * Reads a TopCustomer: credits come from the top level, and the user comes from the nested
 * "customer" object. That object's role must exactly name a UserType constant, or valueOf throws.
 */
package core

import common.Json
import common.get
import common.getInt
import common.getNullString
import common.getString

val TopCustomerFromJson = { it: Json ->
    TopCustomer(
        credits = it["credits"].getInt(),
        user = StatisticsUser(
            id = UserId(it["customer"]["id"].getString()),
            userName = it["customer"]["username"].getString(),
            imageUrl = it["customer"]["image"].getNullString(),
            role = UserType.valueOf(it["customer"]["role"].getString())
        )
    )
}
