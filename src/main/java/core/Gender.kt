/*
 * Gender choices, with ALL as a third constant besides MALE and FEMALE.
 */
package core

enum class Gender {
    MALE, FEMALE, ALL
}
