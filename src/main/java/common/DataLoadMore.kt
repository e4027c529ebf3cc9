/*
 * Wraps a DataBundle with its paging state: load-more status, whether more exists, and offset.
 */
package common

import core.ApiError

data class DataLoadMore<D>(val loadMore: Update<ApiError>, val canLoadMore: Boolean, val offset: Long, val dataBundle: DataBundle<D>)
