/*
 * An article in statistics, whose claps count is optional and defaults to null.
 */
package core

data class StatisticsArticle(
    val id: ArticleId,
    val title: String,
    val clapsCount: Int? = null,
)
