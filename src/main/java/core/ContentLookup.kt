/*
 * Picks one translated content state out of AppState.contents, using the string key given at
 * construction.
 */
package core

import common.DataBundle
import common.State

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

private class ContentLookup(private val key: String) :
    Lambda<State<ApiError, DataBundle<TranslatedContent>>>(1),
    Function1<AppState, State<ApiError, DataBundle<TranslatedContent>>> {
    /**
     * A key absent from contents returns State.Null rather than null.
     */
    override fun invoke(state: AppState): State<ApiError, DataBundle<TranslatedContent>> =
        state.contents[key] ?: State.Null
}
