// Stands in for Matisse's MimeType (com.zhihu.matisse.MimeType): the media types a pick is limited to.
package com.zhihu.matisse

enum class MimeType(private val mime: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp"),
    MKV("video/x-matroska"), WEBM("video/webm"), AVI("video/avi");

    override fun toString() = mime

    companion object {
        fun ofImage() = values().filter { it.mime.startsWith("image/") }.toSet()
        fun ofVideo() = values().filter { it.mime.startsWith("video/") }.toSet()

        /** Null for a type not listed here. */
        fun fromString(mime: String?) = values().firstOrNull { it.mime == mime }
    }
}
