/*
 * Holds one conversation participant's identity and display data, with an optional call tariff.
 */
package core

data class ConversationUser(
    val id: UserId,
    val username: String,
    val image: String,
    val userType: UserType,
    val callTariff: Long? = null
)
