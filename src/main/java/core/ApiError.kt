package core

import common.HttpError

/**
 * Every failure an API call can report; being sealed, a when over it needs no else branch.
 */
sealed class ApiError {
    /** for HTTP errors */
    data class Http(val e: HttpError) : ApiError()
    /** for parsing errors (returned json does not match specified structure) */
    data class Parsing(val message: String, val source: String) : ApiError()
    /** for AWS upload errors */
    data class AwsUploadError(val e: Exception) : ApiError()
    /** for AWS delete errors */
    data class AwsDeleteError(val e: Exception) : ApiError()
    /** for billing errors */
    data class BillingError(val e: Exception) : ApiError()
}
