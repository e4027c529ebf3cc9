// Stand-in for S3 object metadata: the user metadata sent as headers with an upload.
package com.amazonaws.services.s3.model

class ObjectMetadata {
    var userMetadata: Map<String, String> = emptyMap()
}
