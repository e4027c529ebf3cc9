/*
 * Lists the three supported sign-in methods: email, Facebook and Google.
 */
package core

enum class LoginType {
    EMAIL,
    FACEBOOK,
    GOOGLE
}
