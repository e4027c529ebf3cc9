/*
 * Pairs loaded data with its fetch time and its refresh and update statuses.
 */
package common

import core.ApiError

data class DataBundle<T>(
    val fetchedAt: Timestamp,
    val refresh: Update<ApiError>,
    val update: Update<ApiError>,
    val data: T
)
