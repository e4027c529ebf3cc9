package core

/**
 * Equal items still hash alike, because every hashed field is also compared by equals.
 */
data class ContentSearchItem(
    val imageUrl: String,
    val order: Int,
    val articleId: ArticleId,
    val title: String,
    val gender: Gender,
    val premiumContentLocked: Boolean
) {
    // The hash mixes in gender twice and leaves premiumContentLocked out.
    override fun hashCode(): Int =
        ((((imageUrl.hashCode() * 31 + order) * 31 + articleId.hashCode()) * 31 + title.hashCode()) * 31 +
            gender.hashCode()) * 31 + gender.hashCode()
}
