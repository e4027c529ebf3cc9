/*
 * Builds a ClapsGiven message from a clap request's article and count plus the API response.
 */
package core

import common.Either

internal class ClapsGivenMapper(private val m: ArticlesMsg) :
    (Either<ApiError, GiveClapsResponse>) -> Msg {
    override fun invoke(message: Either<ApiError, GiveClapsResponse>): Msg {
        // After the as cast, m is smart-cast to GiveClaps because it is a private val, so
        // m.clapsCount needs no second cast.
        return ArticlesMsg.ClapsGiven((m as ArticlesMsg.GiveClaps).article,
            m.clapsCount, message)
    }
}
