/*
 * Holds the editable state of an article form, with defaults suited to a new article: the first
 * TitleFont, BASIC type, price 0 and every loading State set to Null. fromDetail fills a draft
 * from a loaded ArticleDetail for editing, placing the same images both in photoDrafts and in the
 * titlePhoto and photos states.
 */
package core

import android.net.Uri

import common.DataBundle
import common.State
import common.toBundle

data class ArticleFormDraft(
		val articleId: ArticleId? = null,
		val title: String? = null,
		val titleFont: TitleFont? = TitleFont.values().first(),
		val text: String? = null,
		val photoDrafts: List<ArticleDraftPhoto> = emptyList(),
		val videoDraft: ArticleDraftVideo? = null,
		val titlePhoto: State<ApiError, DataBundle<ArticleDraftPhoto>> = State.Null,
		val photos: State<ApiError, DataBundle<List<ArticleDraftPhoto>>> = State.Null,
		val videos: State<ApiError, DataBundle<List<ArticleDraftVideo>>> = State.Null,
		val type: ArticleType? = ArticleType.BASIC,
		val category: ArticleCategory? = null,
		val price: Int? = 0
) {
	companion object {
		/**
		 * Draft photos hold the title image first, then the gallery images in order. A null
		 * detail.price gives a null price, and a null detail.articleOriginalGallery gives no gallery photos.
		 */
		fun fromDetail(detail: ArticleDetail) = ArticleFormDraft(
				articleId = detail.articleId,
				title = detail.title,
				titleFont = detail.titleFont,
				text = detail.text,
				photoDrafts = listOf(ArticleDraftPhoto(
						url = detail.originalImage, localUri = null)
				) + detail.articleOriginalGallery?.map {
					ArticleDraftPhoto(url = it, localUri = null)
				}.orEmpty(),
				videoDraft = detail.videos
						.map {
							ArticleDraftVideo(
									url = Uri.parse(it.url.orEmpty()),
									coverUrl = it.originalCoverUrl.orEmpty()
							)
						}.firstOrNull(),
				titlePhoto = State.Value(ArticleDraftPhoto(url = detail.originalImage, localUri = null).toBundle()),
				photos = State.Value(detail.articleOriginalGallery?.map {
					ArticleDraftPhoto(url = it, localUri = null)
				}.orEmpty().toBundle()),
				videos = State.Null,
				type = ArticleType.fromValue(detail.tag.name),
				category = detail.category,
				price = detail.price
		)
	}
}
