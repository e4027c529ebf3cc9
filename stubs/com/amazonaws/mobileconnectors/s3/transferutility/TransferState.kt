// Stand-in for AWS TransferUtility's transfer states (see TransferUtility).
package com.amazonaws.mobileconnectors.s3.transferutility

enum class TransferState {
    IN_PROGRESS,
    COMPLETED,
    FAILED
}
