/*
 * Wraps a report call's success-or-error result, unchanged, in ArticlesMsg.ReportResult.
 */
package core

import common.Either

internal object ReportResultMapper : (Either<ApiError, Unit>) -> Msg {
    override fun invoke(message: Either<ApiError, Unit>): Msg {
        return ArticlesMsg.ReportResult(message)
    }
}
