/*
 * Parses premium content JSON together with the already loaded ArticleDetail, through
 * parseArticlePremiumContent.
 */
package core

import common.Either
import common.Json

class PremiumContentParser(
  private val article: ArticleDetail
) : (Json) -> Either<ApiError, ArticleDetail> {
  override fun invoke(it: Json): Either<ApiError, ArticleDetail> {
    return it.parseArticlePremiumContent(article)
  }
}
