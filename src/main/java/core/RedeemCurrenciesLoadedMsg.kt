/*
 * Wraps the currency-load result, either an ApiError or the currency list, in
 * UserMsg.RedeemCurrenciesLoaded.
 */
package core

import common.Either

internal object RedeemCurrenciesLoadedMsg : (Either<ApiError, List<Currency>>) -> UserMsg.RedeemCurrenciesLoaded {
    override fun invoke(it: Either<ApiError, List<Currency>>): UserMsg.RedeemCurrenciesLoaded {
        return UserMsg.RedeemCurrenciesLoaded(it)
    }
}
