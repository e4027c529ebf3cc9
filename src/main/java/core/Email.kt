/*
 * Carries one email string as its own type, compared by value.
 */
package core

data class Email(val email: String)
