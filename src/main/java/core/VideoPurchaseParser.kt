/*
 * Parses a video purchase response against the current ArticleDetail through parseArticlePurchase.
 */
package core

import common.Either
import common.Json

class VideoPurchaseParser(
  private val article: ArticleDetail
) : (Json) -> Either<ApiError, ArticleDetail> {
  override fun invoke(it: Json): Either<ApiError, ArticleDetail> {
    return it.parseArticlePurchase(article)
  }
}
