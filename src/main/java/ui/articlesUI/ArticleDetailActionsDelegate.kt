/*
 * Declares three PublishSubject streams for a publisher call and for premium content or premium
 * post taps, each carrying session and article.
 */
package ui.articlesUI

import core.ArticleDetail
import core.Session

import io.reactivex.subjects.PublishSubject

interface ArticleDetailActionsDelegate {

	val onPublisherCall: PublishSubject<Unit>
	val onPremiumContentClick: PublishSubject<Pair<Session, ArticleDetail>>
	val onPremiumPostContentClick: PublishSubject<Pair<Session, ArticleDetail>>
}
