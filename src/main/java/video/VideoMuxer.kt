package video

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import java.nio.ByteBuffer

/**
 * Copies the part between startMs and endMs of the video at src into an MP4 at dstPath, taking its
 * audio and/or video tracks as they are (no re-encoding). The cut starts at the sync frame before
 * startMs, and the source's rotation is kept.
 */
fun Context.genVideoUsingMuxer(src: Uri, dstPath: String, startMs: Int, endMs: Int, useAudio: Boolean, useVideo: Boolean) {
    val extractor = MediaExtractor()
    try {
    extractor.setDataSource(this, src, null)
    val muxer = MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    try {
    val tracks = HashMap<Int, Int>()
    var bufferSize = 1 shl 20
    for (i in 0 until extractor.trackCount) {
        val format = extractor.getTrackFormat(i)
        val mime = format.getString(MediaFormat.KEY_MIME) ?: continue
        if ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/"))) {
            extractor.selectTrack(i)
            tracks[i] = muxer.addTrack(format)
            if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
                bufferSize = maxOf(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
        }
    }
    MediaMetadataRetriever().run {
        try {
        setDataSource(this@genVideoUsingMuxer, src)
        extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toIntOrNull()?.let(muxer::setOrientationHint)
        } finally {
        release()
        }
    }
    if (startMs > 0) extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
    val buffer = ByteBuffer.allocate(bufferSize)
    val info = MediaCodec.BufferInfo()
    muxer.start()
    while (true) {
        info.offset = 0
        info.size = extractor.readSampleData(buffer, 0)
        if (info.size < 0 || (endMs > 0 && extractor.sampleTime > endMs * 1000L)) break
        info.presentationTimeUs = extractor.sampleTime
        // MediaExtractor.SAMPLE_FLAG_SYNC has the value of MediaCodec.BUFFER_FLAG_KEY_FRAME.
        info.flags = extractor.sampleFlags
        muxer.writeSampleData(tracks.getValue(extractor.sampleTrackIndex), buffer, info)
        extractor.advance()
    }
    muxer.stop()
    } finally {
    muxer.release()
    }
    } finally {
    extractor.release()
    }
}
