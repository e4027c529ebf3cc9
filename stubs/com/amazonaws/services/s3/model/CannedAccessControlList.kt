// Stand-in for S3's canned access lists; sent as the upload's x-amz-acl header.
package com.amazonaws.services.s3.model

enum class CannedAccessControlList(private val header: String) {
    PublicRead("public-read");

    override fun toString() = header
}
