/*
 * Immutable value that pairs an article id with its title and image URL.
 */
package core

data class ArticelSearchItem(
    val id: ArticleId,
    val title: String,
    val imageUrl: String
)
