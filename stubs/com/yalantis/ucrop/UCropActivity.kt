// Stands in for uCrop's crop screen (com.yalantis.ucrop.UCropActivity): with no aspect ratio asked for, the crop is
// the whole image; it decodes the source, scales it down to fit the maximum result size, writes it to the
// destination as JPEG and returns the destination. An image it cannot read or write cancels.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT)!!
        runCatching {
            val source = contentResolver.openInputStream(intent.getParcelableExtra(UCrop.EXTRA_SOURCE)!!)!!
                .use(BitmapFactory::decodeStream)!!
            val scale = minOf(
                1f,
                intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, source.width).toFloat() / source.width,
                intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, source.height).toFloat() / source.height
            )
            val result = Bitmap.createScaledBitmap(
                source, (source.width * scale).toInt().coerceAtLeast(1), (source.height * scale).toInt().coerceAtLeast(1), true
            )
            contentResolver.openOutputStream(output)!!.use { result.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }.onSuccess { setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT, output)) }
        finish()
    }
}
