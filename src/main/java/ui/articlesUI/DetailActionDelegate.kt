/*
 * Holds three RxJava PublishSubjects, each created once per instance, on which article detail
 * click handlers emit; subscribers receive only emissions made after they subscribe.
 */
package ui.articlesUI

import core.ArticleDetail
import core.Session
import io.reactivex.subjects.PublishSubject

class DetailActionDelegate : ArticleDetailActionsDelegate {
    override val onPremiumContentClick: PublishSubject<Pair<Session, ArticleDetail>> =
        PublishSubject.create()

    override val onPremiumPostContentClick: PublishSubject<Pair<Session, ArticleDetail>> =
        PublishSubject.create()
    override val onPublisherCall: PublishSubject<Unit> = PublishSubject.create()
}
