/*
 * Fills a JsonBuilder with the body for updating an existing article. It mirrors the create body
 * but adds articleId, which is empty when absent, and sends no price.
 */
package core

import common.JsonBuilder
import common.State

class ArticleUpdateBody(private val article: ArticleFormDraft) : (JsonBuilder) -> Unit {
  override fun invoke(jsonBody: JsonBuilder) {
    with(jsonBody) {
      "articleId"..(article.articleId?.id ?: "")
      "title"..(article.title ?: "")
      "titleFont"..article.titleFont.toString()
      // Text and image are optional, and articleGallery is written only when the photo list is
      // non-empty.
      article.text?.let {
        "text"..it
      }
      (article.titlePhoto as? State.Value)?.value?.let {
        "image"..(it.data.url ?: "")
      }
      (article.photos as? State.Value)?.value?.let {
        (it.data)?.let { data ->
          data.takeIf { list -> list.isNotEmpty() }?.let { gallery ->
            "articleGallery"..gallery.map { photo -> photo.url.toString() }
          }
        }
      }
      (article.videos as? State.Value)?.value?.let {
        // Each video is serialized to a separate JSON string. A missing State.Value, value or data
        // falls back to an empty videos list.
        it.data?.let { data ->
          "videos"..data.map { video ->
            JsonBuilder().apply {
              "url"..video.url.toString()
              "coverUrl"..video.coverUrl
            }.toString()
          }
        }
      } ?: "videos"..emptyList<String>()
      // categoryId is omitted when no category is selected.
      article.category?.let {
        "categoryId"..it.id
      }
      "articleType"..article.type.toString()
    }
  }
}
