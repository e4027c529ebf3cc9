/*
 * Carries a required id string together with an optional email that may be null.
 */
package core

data class MakeMePublisherData(
    val email: String?,
    val id: String
)
