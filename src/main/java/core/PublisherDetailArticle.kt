/*
 * Immutable summary of one article listed in a publisher's profile.
 */
package core

import common.Timestamp

data class PublisherDetailArticle(
    val articleId: String,
    val image: String,
    val title: String,
    val tag: ArticleTag,
    val timestamp: Timestamp,
    val titleFont: TitleFont,
    val clapsCount: Int
)
