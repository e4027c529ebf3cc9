// Stand-in for AWS TransferUtility's handle on one transfer: a listener set late still hears the
// state reached so far (see TransferUtility).
package com.amazonaws.mobileconnectors.s3.transferutility

class TransferObserver(val id: Int) {
    private var listener: TransferListener? = null
    private var state: TransferState? = null
    private var error: Exception? = null

    fun setTransferListener(listener: TransferListener) {
        val (state, error) = synchronized(this) {
            this.listener = listener
            state to error
        }
        state?.let { listener.onStateChanged(id, it) }
        error?.let { listener.onError(id, it) }
    }

    internal fun progress(bytesCurrent: Long, bytesTotal: Long) {
        synchronized(this) { listener }?.onProgressChanged(id, bytesCurrent, bytesTotal)
    }

    internal fun change(state: TransferState, error: Exception? = null) {
        val listener = synchronized(this) {
            this.state = state
            this.error = error
            listener
        }
        listener?.onStateChanged(id, state)
        if (error != null) listener?.onError(id, error)
    }
}
