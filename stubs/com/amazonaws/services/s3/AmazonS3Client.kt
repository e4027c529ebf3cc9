// Stand-in for the AWS S3 client, pointed at an object store on this machine instead of AWS.
// Where objects go: `AmazonS3Client.endpoint` (settable; default the system property `aws.endpoint`,
// else http://127.0.0.1:8080/); an object's URL is <endpoint><bucket>/<key>, the backend stand-in's
// object store serves it. getUrl gives that URL; deleteObject sends an HTTP DELETE to it and throws
// IOException when the store does not answer with success.
package com.amazonaws.services.s3

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import java.io.IOException
import java.net.URL
import okhttp3.OkHttpClient
import okhttp3.Request

class AmazonS3Client(credentialsProvider: CognitoCachingCredentialsProvider) {
    fun getUrl(bucketName: String, key: String) = URL("${endpoint.trimEnd('/')}/$bucketName/$key")

    fun deleteObject(bucketName: String, key: String) {
        http.newCall(Request.Builder().url(getUrl(bucketName, key)).delete().build()).execute().use {
            if (!it.isSuccessful) throw IOException("DELETE $bucketName/$key: HTTP ${it.code}")
        }
    }

    companion object {
        @JvmStatic
        @Volatile
        var endpoint: String = System.getProperty("aws.endpoint") ?: "http://127.0.0.1:8080/"

        internal val http = OkHttpClient()
    }
}
