package video

/**
 * One file to get a signed upload URL for: its name and MIME type.
 */
data class PresignedFileRequest(val name: String, val mimeType: String)
