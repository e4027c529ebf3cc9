/*
 * Maps one video JSON object to an ArticleVideo.
 */
package core

import common.Json
import common.exists
import common.get
import common.getArray
import common.getKeys
import common.getNullBool
import common.getNullString
import common.getString

object ArticleVideoParser : (Json) -> ArticleVideo {
  override fun invoke(it: Json): ArticleVideo {
    // The string fields may be null, and isConverted defaults to false when absent. A stream is
    // built only when stream.url exists, and each cookie object becomes a map of its keys to
    // string values. For example, [{"a":"1"}] becomes listOf(mapOf("a" to "1")).
    return ArticleVideo(
      url = it["url"].getNullString(),
      id = it["id"].getNullString(),
      coverUrl = it["coverUrl"].getNullString(),
      originalCoverUrl = it["originalCoverUrl"].getNullString(),
      isConverted = it["isConverted"].getNullBool() ?: false,
      stream = if (it["stream"]["url"].exists()) ArticleStream(
        url = it["stream"]["url"].getString(),
        cookies = it["stream"]["cookies"].getArray()
          .map { cookie ->
            cookie.getKeys()
              .map { key ->
                key to cookie[key].getString()
              }.toMap()
          }
      ) else null
    )
  }
}
