/*
 * Function object that parses article detail JSON through parseArticleDetail, returning an
 * ApiError or the ArticleDetail.
 */
package core

import common.Either
import common.Json

object ArticleDetailParser : (Json) -> Either<ApiError, ArticleDetail> {
  override fun invoke(it: Json): Either<ApiError, ArticleDetail> {
    return it.parseArticleDetail()
  }
}
