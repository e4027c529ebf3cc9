/*
 * Models the signed-in state: Undefined holds only a UserType, and the other three cases each pair
 * a Token with a User.
 */
package core

sealed class Session {
    data class Undefined(val userState: UserType) : Session()

    data class Basic(val token: Token, val user: User) : Session()

    data class Premium(val token: Token, val user: User) : Session()

    data class Publisher(val token: Token, val user: User) : Session()

    /**
     * Gives the token without matching on the case; it is null only for Undefined.
     */
    val tokenOrNull: Token?
        get() = when (this) {
            is Undefined -> null
            is Basic -> token
            is Premium -> token
            is Publisher -> token
        }

    val userOrNull: User?
        get() = when (this) {
            is Undefined -> null
            is Basic -> user
            is Premium -> user
            is Publisher -> user
        }
}
