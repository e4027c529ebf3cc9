/*
 * Wraps the Json extension parseArticleCategory as a reusable (Json) -> ArticleCategory function
 * object.
 */
package core

import common.Json

object ArticleCategoryParser : (Json) -> ArticleCategory {
  override fun invoke(p1: Json): ArticleCategory {
    return p1.parseArticleCategory()
  }
}
