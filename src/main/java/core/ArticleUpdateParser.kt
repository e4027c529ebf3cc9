/*
 * Parses the update response with the same parseArticleDetail used for article detail.
 */
package core

import common.Either
import common.Json

object ArticleUpdateParser : (Json) -> Either<ApiError, ArticleDetail> {
  override fun invoke(it: Json): Either<ApiError, ArticleDetail> {
    return it.parseArticleDetail()
  }
}
