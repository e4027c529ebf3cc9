/*
 * Immutable record of an article attached to a notification, with its type, text, image and clap
 * count.
 */
package core

data class NotificationArticle(
    val id: ArticleId,
    val title: String,
    val text: String,
    val articleType: ArticleType,
    val image: String,
    val clapsCount: Int
)
