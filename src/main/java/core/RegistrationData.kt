/*
 * Holds sign-up input in two shapes that share credentials and an optional article id, a basic one
 * and a publisher one with profile and social fields, plus a separate upgrade payload.
 */
package core

/**
 * Sealed with a private constructor, so only the two nested classes below extend it.
 */
sealed class RegistrationData private constructor(
    val image: String,
    val username: String,
    val email: String,
    val password: String,
    val articleId: Int?
) {

    class PublisherRegistrationData constructor(
        image: String,
        username: String,
        email: String,
        password: String,
        articleId: Int?,
        val name: String,
        val lastname: String,
        val birthday: Long,
        val instagram: String,
        val facebook: String,
        val twitter: String,
        val youtube: String,
        val bio: String,
        val ambasadorId: Int?,
        val gender: String
    ) : RegistrationData(image, username, email, password, articleId)

    class BasicRegistrationData constructor(
        image: String,
        username: String,
        email: String,
        password: String,
        articleId: Int?
    ) : RegistrationData(image, username, email, password, articleId)

    /**
     * Not a RegistrationData subtype: it carries profile fields only, with no credentials and no
     * social link other than instagram.
     */
    class UpgradeBasicData constructor(
        val name: String,
        val lastname: String,
        val birthday: Long,
        val instagram: String,
        val bio: String,
        val gender: String
    )

}
