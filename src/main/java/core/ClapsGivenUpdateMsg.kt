/*
 * Re-packages a ClapsGiven message's article and clap count as UpdateArticleWithClaps; other
 * messages fail the cast.
 */
package core

internal class ClapsGivenUpdateMsg(private val m: ArticlesMsg) :
    Function0<ArticlesMsg.UpdateArticleWithClaps> {
    override fun invoke(): ArticlesMsg.UpdateArticleWithClaps {
        return ArticlesMsg.UpdateArticleWithClaps(
            (m as ArticlesMsg.ClapsGiven).article,
            m.clapsCount
        )
    }
}
