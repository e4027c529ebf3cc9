/*
 * Holds an email string and a password string together, compared by both.
 */
package core

data class LoginData(val email: String, val password: String)
