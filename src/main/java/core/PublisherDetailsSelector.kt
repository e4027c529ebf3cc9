/*
 * Selects one publisher's detail state from AppState by publisher id, returning State.Null when no
 * entry exists for that id or the entry is not a State.
 */
package core

import common.DataBundle
import common.State

/**
 * The cast checks only that the value is a State; erased generic arguments are not verified.
 */
@Suppress("UNCHECKED_CAST")
internal class PublisherDetailsSelector(private val publisherId: UserId) : (AppState) -> State<ApiError, DataBundle<PublisherDetail>> {
    override fun invoke(state: AppState): State<ApiError, DataBundle<PublisherDetail>> {
        return (state.publisherDetails[publisherId] as? State<ApiError, DataBundle<PublisherDetail>>)
                ?: State.Null
    }
}
