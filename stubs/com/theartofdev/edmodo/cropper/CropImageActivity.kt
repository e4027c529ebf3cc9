// Stands in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper.CropImageActivity): with no
// aspect ratio asked for, the crop is the whole image; it decodes the source, writes it as JPEG to a new file in
// the cache and returns that file's uri as the result's data. An image it cannot read or write cancels.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File

class CropImageActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        runCatching {
            val source = contentResolver.openInputStream(intent.data!!)!!.use(BitmapFactory::decodeStream)!!
            val output = File.createTempFile("cropped", ".jpg", cacheDir)
            output.outputStream().use { source.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            Uri.fromFile(output)
        }.onSuccess { setResult(RESULT_OK, Intent().setData(it)) }
        finish()
    }
}
