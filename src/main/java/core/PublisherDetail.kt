/*
 * Holds one publisher's profile as an immutable value: identity, social handles, a gallery list
 * and article summaries.
 */
package core

import common.Timestamp

/**
 * Trailing parameters have defaults, so callers may omit them; claps and followers default to 0
 * but stay nullable.
 */
data class PublisherDetail(
    val id: UserId,
    val email: String,
    val image: String,
    val userType: UserType,
    val isFollowed: Boolean,
    val firstname: String,
    val lastname: String,
    val username: String,
    val birthday: Timestamp,
    val bio: String,
    val instagram: String,
    val gallery: List<String>,
    val articles: List<PublisherDetailArticle>,
    val facebook: String? = null,
    val callTariff: Long? = null,
    val twitter: String? = null,
    val youtube: String? = null,
    val claps: Int? = 0,
    val followers: Int? = 0
)
