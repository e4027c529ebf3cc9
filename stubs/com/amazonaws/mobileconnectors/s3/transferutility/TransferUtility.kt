// Stand-in for AWS TransferUtility: upload sends the file with an HTTP PUT (OkHttp) to the object's
// URL in the object store on this machine (AmazonS3Client.getUrl, see AmazonS3Client.endpoint), on a
// thread of its own; the listener hears IN_PROGRESS, then COMPLETED, or FAILED with onError.
// User metadata and the access list go along as x-amz-meta-* and x-amz-acl headers.
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class TransferUtility private constructor(private val s3: AmazonS3Client) {
    fun upload(bucket: String, key: String, file: File, acl: CannedAccessControlList) =
        upload(bucket, key, file, ObjectMetadata(), acl)

    fun upload(bucket: String, key: String, file: File, metadata: ObjectMetadata, acl: CannedAccessControlList): TransferObserver {
        val observer = TransferObserver(ids.incrementAndGet())
        val request = Request.Builder()
            .url(s3.getUrl(bucket, key))
            .header("x-amz-acl", acl.toString())
            .apply {
                metadata.userMetadata.forEach { (name, value) ->
                    header(if (name.startsWith("x-amz-meta-")) name else "x-amz-meta-$name", value)
                }
            }
            .put(file.asRequestBody("application/octet-stream".toMediaType()))
            .build()
        Thread {
            observer.change(TransferState.IN_PROGRESS)
            val failure = try {
                AmazonS3Client.http.newCall(request).execute().use {
                    if (it.isSuccessful) null else IOException("PUT $bucket/$key: HTTP ${it.code}")
                }
            } catch (e: Exception) {
                e
            }
            if (failure != null) {
                observer.change(TransferState.FAILED, failure)
            } else {
                observer.progress(file.length(), file.length())
                observer.change(TransferState.COMPLETED)
            }
        }.start()
        return observer
    }

    class Builder {
        private var s3: AmazonS3Client? = null

        fun context(context: Context) = this

        fun s3Client(s3Client: AmazonS3Client) = apply { s3 = s3Client }

        fun build() = TransferUtility(checkNotNull(s3) { "No S3 client" })
    }

    companion object {
        private val ids = AtomicInteger()

        @JvmStatic
        fun builder() = Builder()
    }
}
