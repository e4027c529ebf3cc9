/*
 * Uploads photos and videos from the device to an S3 bucket and removes them again, turning each
 * local file into a public URL. Callers must run initialize first, since the lazily built S3
 * client, transfer utility and upload service all use the stored app. Each upload method starts a
 * background transfer service and then blocks its calling thread on a CountDownLatch until a
 * TransferListener callback reports completion or an error. A shared start counter keeps the
 * service running until every started upload has stopped it. Files are found from content or file
 * URIs through extractFileFromUri.
 */
package core

import android.app.Notification
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferService
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.vincent.videocompressor.VideoCompress
import common.Either
import common.compressImage
import common.error
import common.value
import common.extensions.isLocal
import common.extensions.isRemote
import common.extensions.safeName
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import java.util.concurrent.CountDownLatch

object AWS {

    /**
     * Set once by initialize; reading it earlier throws UninitializedPropertyAccessException,
     * which also applies to s3Client and transferUploadUtility-backed calls below.
     */
    internal lateinit var app: App
    private lateinit var context: Context
    fun initialize(app: App, applicationContext: Context) {
        this.app = app
        this.context = applicationContext
    }

    /**
     * Built on first access with Cognito credentials for the EU_CENTRAL_1 region, and reused by
     * every upload, URL lookup and delete afterwards.
     */
    val s3Client: AmazonS3Client by lazy {
        val credentialsProvider = CognitoCachingCredentialsProvider(
            app,
            "YOUR_AWS_ACCOUNT_ID",
            "YOUR_IDENTITY_POOL_ID",
            "YOUR_COGNITO_ROLE_ARN",
            "YOUR_COGNITO_ROLE_ARN",
            Regions.EU_CENTRAL_1
        )
        AmazonS3Client(credentialsProvider)
    }

    /**
     * Shares s3Client, so the public URLs built in the listeners point at the same bucket the
     * transfer wrote to.
     */
    val transferUtility: TransferUtility by lazy {
        TransferUtility.builder().context(app).s3Client(s3Client).build()
    }

    /**
     * Sends one photo as-is, with no compression, and returns its public URL together with the
     * original URI, or an AwsUploadError.
     */
    fun uploadPhoto(photoUri: Uri, type: String): Either<ApiError, ArticleDraftPhoto> {
        val fileId = UUID.randomUUID().toString()
        startUploadService()
        val photoFile = extractFileFromUri(app, photoUri)
        if (photoFile != null && photoFile.exists()) {
            // Shards the key by the first four characters of the random id, e.g. id "3f2a…" gives
            // "uploads/3f/2a/3f2a…-" followed by the last 10 characters of the file's safeName.
            val objectKey = "uploads/${fileId.slice(0..1)}/${fileId.slice(2..3)}/${fileId}-${photoFile.safeName.takeLast(10)}"

            // Written from a listener callback and read only after the latch is released.
            var uploadResult: Either<ApiError, ArticleDraftPhoto>? = null
            val latch = CountDownLatch(1)
            try {
                transferUtility.upload(
                    currentEnvironment.bucket,
                    objectKey,
                    photoFile,
                    ObjectMetadata().apply {
                        userMetadata = mapOf(
                            Pair("x-amz-meta-type", type)
                        )
                    },
                    CannedAccessControlList.PublicRead
                ).setTransferListener(object : TransferListener {
                    override fun onStateChanged(id: Int, state: TransferState) {
                        if (TransferState.COMPLETED == state ) {
                            uploadResult = ArticleDraftPhoto(s3Client.getUrl(currentEnvironment.bucket, objectKey).toString(), photoUri).value()
                            latch.countDown()
                        }
                    }

                    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                    override fun onError(id: Int, ex: Exception) {
                        uploadResult = ApiError.AwsUploadError(ex).error()
                        latch.countDown()
                    }
                })
            } catch (ex: Exception) {
                uploadResult = ApiError.AwsUploadError(ex).error()
                latch.countDown()
            }
            // Blocks the calling thread until COMPLETED or onError fires; states other than these
            // two leave the latch waiting.
            latch.await()
            stopUploadService(app)
            // Each path that releases the latch has set uploadResult first, so this throw only
            // covers a release that did not set it.
            return uploadResult ?: throw IllegalStateException()
        } else {
            stopUploadService(app)
            return ApiError.AwsUploadError(IllegalStateException("Photo file not created")).error()
        }
    }

    /**
     * Uploads the photos in order and returns their draft entries in the same order; remote URIs
     * pass straight through unchanged, and the first failure ends the loop with an error.
     */
    fun uploadPhotos(photoUris: List<Uri>, type: String): Either<ApiError, List<ArticleDraftPhoto>> {
        // One id serves the whole batch, so keys within it differ only by each file's safeName
        // suffix.
        val fileId = UUID.randomUUID().toString()
        // The service is only started when at least one URI is local, matching the conditional
        // stop after the loop.
        if (photoUris.any { it.isLocal }) {
            startUploadService()
        }
        val result = mutableListOf<ArticleDraftPhoto>()
        for (photoUri in photoUris) {
            if (photoUri.isRemote) {
                result.add(ArticleDraftPhoto(photoUri.toString(), photoUri))
                continue
            }
            val originalPhotoFile = extractFileFromUri(app, photoUri)
            // Compresses into a new file; a missing source path is passed as an empty string, and
            // the compressed path is then resolved back to a File.
            val compressedPhotoUri = compressImage(context, originalPhotoFile?.absolutePath ?: "")
            val photoFile = extractFileFromUri(app, photoUri = Uri.parse(compressedPhotoUri))
            if (photoFile != null && photoFile.exists()) {
                val objectKey = "uploads/${fileId.slice(0..1)}/${fileId.slice(2..3)}/${fileId}-${photoFile.safeName.takeLast(10)}"

                val latch = CountDownLatch(1)
                // Set by onError and checked after the latch, so a failed photo stops the batch
                // before the next one starts.
                var uploadError: Exception? = null
                try {
                    transferUtility.upload(currentEnvironment.bucket, objectKey, photoFile, ObjectMetadata().apply {
                        userMetadata = mapOf(
                            Pair("x-amz-meta-type", type)
                        )
                    }, CannedAccessControlList.PublicRead).setTransferListener(object : TransferListener {
                        override fun onStateChanged(id: Int, state: TransferState) {
                            if (TransferState.COMPLETED == state) {
                                // Appends inside the callback; since each upload is awaited before
                                // the next begins, result keeps the input order.
                                result.add(
                                    ArticleDraftPhoto(
                                        s3Client.getUrl(currentEnvironment.bucket, objectKey).toString(), photoUri
                                    )
                                )
                                latch.countDown()
                            }
                        }

                        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                        override fun onError(id: Int, ex: Exception) {
                            uploadError = ex
                            latch.countDown()
                        }
                    })
                } catch (ex: Exception) {
                    stopUploadService(app = app)
                    return ApiError.AwsUploadError(ex).error()
                }
                latch.await()
                uploadError?.let {
                    stopUploadService(app)
                    return ApiError.AwsUploadError(it).error()
                }
            } else {
                stopUploadService(app)
                return ApiError.AwsUploadError(IllegalStateException("Photo file not created")).error()
            }
        }
        if (photoUris.any { it.isLocal }) {
            stopUploadService(app)
        }
        return result.value()
    }

    /**
     * Deletes each URL's object and returns the input list unchanged, whether or not the deletes
     * succeed.
     */
    fun removeFile(urls: List<String>): Either<ApiError, List<String>> {
        urls.forEach {
            // The object key is the URL's path from "uploads/" on, as the uploads above build it.
            val fileName = "uploads/" + it.substringAfter("/uploads/")
            try {
                s3Client.deleteObject(currentEnvironment.bucket, fileName)
            } catch (ex: Exception) {
                // ignore exceptions during removal from S3
            }
        }
        return urls.value()
    }

    /**
     * Returns a single-item list for either branch; a remote video is returned untouched and
     * starts no service.
     */
    fun uploadVideo(videoUri: ArticleDraftVideo): Either<ApiError, List<ArticleDraftVideo>> {
        if (videoUri.url.isRemote) {
            return listOf(videoUri).value()
        }

        val fileId = UUID.randomUUID().toString()
        startUploadService()
        val videoFile = extractFileFromUri(app, videoUri.url)
        if (videoFile != null && videoFile.exists()) {
            // Compression runs asynchronously; this latch holds the thread until it succeeds or
            // fails, and both outcomes continue to the upload.
            val compressedVideoLatch = CountDownLatch(1)
            val cachePath = "${app.cacheDir}/photoEditor"
            val f = File(cachePath)
            f.mkdir()
            // Reuses the source file name under cacheDir/photoEditor, which mkdir creates if
            // absent.
            val compressedPath = "${f.path}/${videoFile.name}"

            VideoCompress.compressVideoLow(videoFile.absolutePath, compressedPath, object : VideoCompress.CompressListener {
                override fun onStart() {
                }

                override fun onSuccess() {
                    compressedVideoLatch.countDown()
                }

                override fun onFail() {
                    compressedVideoLatch.countDown()
                }

                override fun onProgress(percent: Float) {
                }
            })
            compressedVideoLatch.await()

            val compressedFile = File("$compressedPath")

            // The cover is treated as a local file path, uploaded first so its URL can be stored
            // in the video entry.
            val videoAwsUri = File(videoUri.coverUrl)

            var uploadResult: Either<ApiError, List<ArticleDraftVideo>>? = null
            val videoLatch = CountDownLatch(1)
            val videoThumbnailLatch = CountDownLatch(1)
            try {
                // Thumbnail and video share the id prefix and differ only by their safeName
                // suffix.
                val thumbnailKey = "uploads/${fileId.slice(0..1)}/${fileId.slice(2..3)}/${fileId}-${videoAwsUri.safeName}"
                var thumbnailUrl = ""
                transferUtility
                    .upload(currentEnvironment.bucket, thumbnailKey, videoAwsUri, CannedAccessControlList.PublicRead)
                    .setTransferListener(object : TransferListener {
                        override fun onStateChanged(id: Int, state: TransferState) {
                            if (TransferState.COMPLETED == state) {
                                // The local cover file is deleted after its upload, both on
                                // success and on error.
                                videoAwsUri.delete()
                                thumbnailUrl = s3Client.getUrl(currentEnvironment.bucket, thumbnailKey).toString()
                                videoThumbnailLatch.countDown()
                            }
                        }

                        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                        override fun onError(id: Int, ex: Exception) {
                            videoAwsUri.delete()
                            uploadResult = ApiError.AwsUploadError(ex).error()
                            videoThumbnailLatch.countDown()
                        }
                    })
                videoThumbnailLatch.await()
                // A thumbnail error ends the method here, before the video upload is started.
                uploadResult?.let {
                    stopUploadService(app)
                    return it
                }

                val videoKey = "uploads/${fileId.slice(0..1)}/${fileId.slice(2..3)}/${fileId}-${compressedFile.safeName}"
                // Only begins after the thumbnail latch, so thumbnailUrl is already set when this
                // listener builds the result.
                transferUtility
                    .upload(currentEnvironment.bucket, videoKey, compressedFile, CannedAccessControlList.PublicRead)
                    .setTransferListener(object : TransferListener {
                        override fun onStateChanged(id: Int, state: TransferState) {
                            if (TransferState.COMPLETED == state) {
                                uploadResult = listOf(
                                    ArticleDraftVideo(
                                        url = Uri.parse(s3Client.getUrl(currentEnvironment.bucket, videoKey).toString()),
                                        coverUrl = thumbnailUrl
                                    )
                                )
                                    .value()
                                videoLatch.countDown()
                            }
                        }

                        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}

                        override fun onError(id: Int, ex: Exception) {
                            uploadResult = ApiError.AwsUploadError(ex).error()
                            videoLatch.countDown()
                        }
                    })
            } catch (ex: Exception) {
                uploadResult = ApiError.AwsUploadError(ex).error()
                stopUploadService(app)
                return uploadResult ?: throw IllegalStateException()
            }
            // Waits for the video transfer; the outcome is whatever its listener last wrote to
            // uploadResult.
            videoLatch.await()
            stopUploadService(app)
            return uploadResult ?: throw IllegalStateException()
        } else {
            stopUploadService(app)
            return ApiError.AwsUploadError(IllegalStateException("Media file not created")).error()
        }
    }

    /**
     * Returns a JPEG frame taken 30% of the way into the video, for use as a cover.
     */
    fun generateVideoThumbnail(videoFile: File): File {
        val metaDataSource = MediaMetadataRetriever()
        metaDataSource.setDataSource(videoFile.path)
        // Takes 30% of the reported duration, converted from milliseconds to microseconds. For
        // example, "10000" gives 3000000. A missing or unparsable duration gives 0.
        val timeSec = ((metaDataSource.extractMetadata(
            MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) * 0.3 * 1000).toLong()
        // createTempFile adds a random part between the name and "-thumb.jpeg", and rejects names
        // shorter than three characters.
        val thumbFile = File.createTempFile(videoFile.nameWithoutExtension, "-thumb.jpeg", app.cacheDir)
        FileOutputStream(thumbFile).use { out ->
            BufferedOutputStream(out).use {
                // The nearest sync frame is used; if none is found the file stays empty but is
                // still returned.
                metaDataSource.getFrameAtTime(timeSec, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                    ?.compress(Bitmap.CompressFormat.JPEG, 50, it)
            }
        }
        metaDataSource.release()
        return thumbFile
    }

    /**
     * Counts running uploads; every startUploadService call is expected to be matched by one
     * stopUploadService.
     */
    var serviceStarts: Int = 0

    /**
     * On Android O and later the transfer service must run in the foreground, so it is given a
     * notification to show and told to remove it when finished.
     */
    private fun startUploadService() {
        serviceStarts++
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(app, TransferService::class.java)
            intent.putExtra(
                "notification",
                Notification.Builder(app, "CHANNEL_PHOTO_UPLOAD")
                    .setContentTitle("Uploading media")
                    .build()
            )
            intent.putExtra("ongoing-notification-id", 1)
            intent.putExtra("remove-notification", true)
            app.startForegroundService(intent)
        } else {
            app.startService(Intent(app, TransferService::class.java))
        }
    }
    /**
     * Only the call that brings the counter back to zero stops the service, so parallel uploads
     * keep it alive for each other.
     */
    private fun stopUploadService(app: App) {
        serviceStarts--
        if (serviceStarts == 0) {
            app.stopService(Intent(app, TransferService::class.java))
        }
    }

    /**
     * A file URI maps straight to its path; any other URI is looked up in MediaStore for its DATA
     * column, falling back to the URI path when there is no cursor or no row.
     */
    fun extractFileFromUri(app: App, photoUri: Uri): File? {
        if (photoUri.scheme == "file") {
            return File(photoUri.getPath())
        }
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

        // Get the cursor
        var file: File? = null
        val cursor = app.contentResolver?.query(photoUri, filePathColumn, null, null, null)
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val columnIndex: Int = cursor.getColumnIndex(filePathColumn[0])
                    // Uses only the first row of the query result.
                    file = File(cursor.getString(columnIndex))
                } else {
                    file = null
                }
            } finally {
                cursor.close()
            }
        }
        return file ?: File(photoUri.getPath())
    }


    /**
     * Streams the content at uri to a presigned URL with an HTTP PUT, starting the upload service
     * for the duration.
     */
    fun uploadUsingPresigned(presignedUri: Uri, contentResolver: ContentResolver, uri: Uri): Either<ApiError, Unit> {
        startUploadService()
        return try {
            val conn: HttpURLConnection = URL(presignedUri.toString()).openConnection() as HttpURLConnection
            conn.doOutput = true
            conn.requestMethod = "PUT"

            // Data is copied in 8192-byte chunks.
            val buffer = ByteArray(8192) // Buffer size (can be adjusted)
            var bytesRead: Int
            val inputStream = contentResolver.openInputStream(uri)

            inputStream.use {
                // read returns -1 at the end of the stream, and a null stream gives 0, so both
                // stop the loop; a null stream sends an empty body.
                while ((inputStream?.read(buffer) ?: 0).also { bytesRead = it } > 0) {
                    conn.outputStream.write(buffer, 0, bytesRead)
                }
            }

            // Reading responseCode completes the request and waits for the reply. A status outside
            // the success range is reported as an error.
            val responseCode = conn.responseCode
            if (responseCode !in 200..299) {
                throw IOException("Upload failed with status $responseCode")
            }

            Unit.value()
        } catch (ex: Exception) {
            // Any exception, including a non-2xx status, is turned into an AwsUploadError.
            ApiError.AwsUploadError(ex).error()
        }
        .also { stopUploadService(app = app) }
    }
}
