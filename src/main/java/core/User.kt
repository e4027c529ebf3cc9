/*
 * Immutable user profile record: the identity, account type, bio, clap counts and login type are
 * required, while the name, social, birthday, redeem, ambassador, gender, tariff and follow
 * details are optional.
 */
package core

/**
 * Each optional field defaults to null, so callers can pass only the values they have by name, and
 * equality covers every field, including isFollowed.
 */
data class User(
        val id: String,
        val username: String,
        val email: String,
        val image: String,
        val userType: UserType,
        val bio: String,
        val acquiredClapsCount: Int,
        val purchasedClapsCount: Int,
        val totalClapsCount: Int,

        val loginType: LoginType,
        val firstname: String? = null,
        val lastname: String? = null,
        val instagram: String? = null,
        val facebook: String? = null,
        val twitter: String? = null,
        val youtube: String? = null,
        val birthday: Long? = null,
        val redeemCurrency: String? = null,
        val redeemEmail: String? = null,
        val ambasadorLink: String? = null,
        val ambasadorCommision: Int? = null,
        val gender: String? = null,
        val callTariff: Double? = null,
        val followers: Int? = null,
        val isFollowed: Boolean? = null
        ) {}
