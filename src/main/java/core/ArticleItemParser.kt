/*
 * Wraps the Json extension parseArticleItem as a (Json) -> ArticleItem function object.
 */
package core

import common.Json

object ArticleItemParser : (Json) -> ArticleItem {
  override fun invoke(p1: Json): ArticleItem {
    return p1.parseArticleItem()
  }
}
