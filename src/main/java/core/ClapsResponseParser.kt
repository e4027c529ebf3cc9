/*
 * Parses the clap response through parseClapsGiven into an ApiError or a GiveClapsResponse.
 */
package core

import common.Either
import common.Json

object ClapsResponseParser : (Json) -> Either<ApiError, GiveClapsResponse> {
  override fun invoke(it: Json): Either<ApiError, GiveClapsResponse> {
    return it.parseClapsGiven()
  }
}
