// Stands in for VideoCompressor (com.vincent.videocompressor.VideoCompress), a video codec: plain stand-in whose
// "compressed" video is a copy of the source.
package com.vincent.videocompressor

import java.io.File

object VideoCompress {

    interface CompressListener {
        fun onStart()
        fun onSuccess()
        fun onFail()
        fun onProgress(percent: Float)
    }

    /**
     * Writes [destPath] from [srcPath] before returning; a missing or unreadable source fails.
     */
    fun compressVideoLow(srcPath: String, destPath: String, listener: CompressListener) {
        listener.onStart()
        runCatching { if (srcPath != destPath) File(srcPath).copyTo(File(destPath), overwrite = true) }
            .onSuccess { if (File(destPath).exists()) listener.onSuccess() else listener.onFail() }
            .onFailure { listener.onFail() }
    }
}
