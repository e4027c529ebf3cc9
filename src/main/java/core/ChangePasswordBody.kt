/*
 * Writes the new and old passwords, under newPassword and oldPassword, into a JSON request body
 * when invoked on a builder.
 */
package core

import common.JsonBuilder

internal class ChangePasswordBody(
    private val newPassword: String,
    private val oldPassword: String
) : (JsonBuilder) -> Unit {
    override fun invoke(jsonBody: JsonBuilder) {
        with(jsonBody) {
            "newPassword" .. newPassword
            "oldPassword" .. oldPassword
        }
    }

}
