@file:JvmName("ImagesKt")

package common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.util.Log

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Scales the image at this file path to at most 2000 px wide, keeping its aspect ratio, and
 * applies the EXIF rotation. It writes a quality-80 JPEG to a new cache file and returns that
 * file's path.
 */
fun compressImage(context: Context, imageUri: String): String {
    val filePath = imageUri
    var scaledBitmap: Bitmap? = null
    val options = BitmapFactory.Options()
    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
    options.inJustDecodeBounds = true
    var bmp = BitmapFactory.decodeFile(filePath, options)
    var actualHeight = options.outHeight
    var actualWidth = options.outWidth
    val maxHeight = Float.MAX_VALUE
    val maxWidth = 2000.0f
    Log.e("Pre-Resize", "$actualHeight - $actualWidth")
    // maxHeight is Float.MAX_VALUE, so only the width can trigger a resize. For example, 4000x3000
    // gives a ratio of 0.5 and a size of 2000x1500.
    if (actualHeight > maxHeight || actualWidth > maxWidth) {
        val imgRatio = maxWidth / actualWidth
        actualWidth = maxWidth.toInt()
        actualHeight = (actualHeight * imgRatio).toInt()
    }
    Log.e("Resize", "$actualHeight - $actualWidth")
    options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight)
    options.inJustDecodeBounds = false
    options.inPurgeable = true
    options.inInputShareable = true
    options.inTempStorage = ByteArray(16 * 1024)
    try {
        bmp = BitmapFactory.decodeFile(filePath, options)
    } catch (exception: OutOfMemoryError) {
        exception.printStackTrace()
    }
    if (bmp == null) return filePath
    try {
        scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
    } catch (exception: OutOfMemoryError) {
        exception.printStackTrace()
    }
    if (scaledBitmap == null) return filePath
    // After the full decode, outWidth and outHeight hold the subsampled size, so these ratios
    // stretch that bitmap to the target size.
    val ratioX = actualWidth / options.outWidth.toFloat()
    val ratioY = actualHeight / options.outHeight.toFloat()
    val middleX = actualWidth / 2.0f
    val middleY = actualHeight / 2.0f
    val scaleMatrix = Matrix()
    scaleMatrix.setScale(ratioX, ratioY, middleX, middleY)
    val canvas = Canvas(scaledBitmap!!)
    canvas.setMatrix(scaleMatrix)
    canvas.drawBitmap(
        bmp,
        middleX - bmp.width / 2,
        middleY - bmp.height / 2,
        Paint(Paint.FILTER_BITMAP_FLAG)
    )
    val exif: ExifInterface
    try {
        exif = ExifInterface(filePath)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        val matrix = Matrix()
        // EXIF orientations 6, 3 and 8 mean 90, 180 and 270 degrees clockwise. Any other value,
        // including the flips, leaves the image unrotated.
        when (orientation) {
            6 -> matrix.postRotate(90f)
            3 -> matrix.postRotate(180f)
            8 -> matrix.postRotate(270f)
        }
        // A 90 or 270 degree rotation swaps the output's width and height.
        scaledBitmap = Bitmap.createBitmap(
            scaledBitmap,
            0,
            0,
            scaledBitmap.width,
            scaledBitmap.height,
            matrix,
            true
        )
    } catch (e: IOException) {
        e.printStackTrace()
    }

    val out: FileOutputStream?

    val filename: String = context.getFilename()
    try {
        out = FileOutputStream(filename)
        out.use { scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, it) }

        // write the compressed bitmap at the destination specified by filename.
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
    return filename
}

fun Context.getFilename(): String {
    val file = File(this.cacheDir.path, "MyFolder/Images")
    if (!file.exists()) {
        file.mkdirs()
    }
    // The name is the current time in milliseconds, so two calls in the same millisecond write the
    // same file.
    return file.absolutePath + "/" + System.currentTimeMillis() + ".jpg"
}

fun calculateInSampleSize(
    options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
): Int {
    // Raw height and width of image
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1
    // Ratios are rounded, so 1.4 becomes 1 and 1.5 becomes 2.
    if (height > reqHeight || width > reqWidth) {

        // Calculate ratios of height and width to requested height and width
        val heightRatio = Math.round(height.toFloat() / reqHeight.toFloat())
        val widthRatio = Math.round(width.toFloat() / reqWidth.toFloat())

        // Choose the smallest ratio as inSampleSize value.
        inSampleSize = if (heightRatio < widthRatio) heightRatio else widthRatio
    }

    // This offers some additional logic in case the image has a strange
    // aspect ratio. For example, a panorama may have a much larger
    // width than height. In these cases the total pixels might still
    // end up being too large to fit into the memory allocated to our
    // app, so we have to dynamically calculate the size based on the
    // total pixels as well.

    // Total pixels of the raw image
    val totalPixels = width.toFloat() * height

    // Anything more than 2x the requested pixels we'll sample down further
    val totalReqPixelsCap = reqWidth * reqHeight * 2.0f
    // For 4000x3000 against 2000x1500 the sample is 2. The cap is 6,000,000 and 12,000,000 / 4 =
    // 3,000,000, so the sample stays at 2.
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++
    }
    return inSampleSize
}
