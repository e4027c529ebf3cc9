/*
 * Picks media and captures photos behind runtime permission checks, then shrinks captured images
 * on disk. Each picker asks RxPermissions for storage access and opens the Matisse picker when
 * access is granted. When a denial is permanent, it shows a settings dialog instead. Selections
 * return through the host activity's result callback with the caller's request code. photoCamera
 * names a timestamped file, publishes its URI on photoPath and starts the camera with CAMERA_CODE,
 * so the result handler reads photoPath to find the image; compress then downsamples, rotates and
 * rewrites that JPEG in place.
 */
package ui.addArticleUI

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.konektr.android.BuildConfig
import com.konektr.android.R
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import common.dateFormat
import common.extensions.activity
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date

/**
 * The host activity must match this request code in its result callback to know that the photo at
 * photoPath is ready.
 */
val CAMERA_CODE = 1234

/**
 * Holds the file URI of the latest camera capture and starts as Uri.EMPTY; as a BehaviorSubject it
 * hands the current value to anyone who subscribes after startCamera has run.
 */
val photoPath = BehaviorSubject.createDefault<Uri>(Uri.EMPTY)

fun View.photoGallery(requestCode: Int) {
    // requestEachCombined folds the results into one Permission, and take(1) ends the subscription
    // after it. If the request is denied and no rationale may be shown, the denial is permanent
    // and the settings dialog appears; an ordinary denial does nothing.
    RxPermissions(this.activity)
        .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .take(1)
        .subscribe({
            if (it.granted) {
                Matisse.from(this.activity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(requestCode)
            } else if (!it.shouldShowRequestPermissionRationale) {
                this.activity.disableNeverAskStorage()
            }
        }, {it.printStackTrace() })
}


/**
 * Same flow as photoGallery, but with numbered selection of up to maxCount images; requestEach
 * emits one Permission per permission, so with a single permission take(1) reads exactly that
 * result.
 */
fun View.photoMultipleGallery(requestCode: Int, maxCount: Int) {
    RxPermissions(this.activity)
        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .take(1)
        .subscribe({
            if (it.granted) {
                Matisse.from(this.activity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(maxCount)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(requestCode)
            } else if (!it.shouldShowRequestPermissionRationale) {
                this.activity.disableNeverAskStorage()
            }
        }, {it.printStackTrace()  })
}

/**
 * Adds a lower bound, so Matisse will not confirm until at least minCount images are picked.
 */
fun View.photoMultipleGallery(requestCode: Int, minCount: Int, maxCount: Int) {
    RxPermissions(this.activity)
        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .take(1)
        .subscribe({
            if (it.granted) {
                Matisse.from(this.activity)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(maxCount)
                    .minSelectable(minCount)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(requestCode)
            } else if (!it.shouldShowRequestPermissionRationale) {
                this.activity.disableNeverAskStorage()
            }
        }, {it.printStackTrace()  })
}

/**
 * Activity variant of the min/max picker for callers that have no View; the result is delivered to
 * this activity.
 */
fun AppCompatActivity.photoMultipleGallery(requestCode: Int, minCount: Int, maxCount: Int) {
    RxPermissions(this)
        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .take(1)
        .subscribe({
            if (it.granted) {
                Matisse.from(this)
                    .choose(MimeType.ofImage())
                    .showSingleMediaType(true)
                    .countable(true)
                    .maxSelectable(maxCount)
                    .minSelectable(minCount)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(false)
                    .forResult(requestCode)
            } else if (!it.shouldShowRequestPermissionRationale) {
                this.disableNeverAskStorage()
            }
        }, {it.printStackTrace()  })
}

fun View.videoGallery(requestCode: Int) {
    RxPermissions(this.activity)
        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .take(1)
        .subscribe({
            if (it.granted) {
                Matisse.from(this.activity)
                    .choose(MimeType.ofVideo())
                    .showSingleMediaType(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(true)
                    .forResult(requestCode)
            } else if (!it.shouldShowRequestPermissionRationale) {
                this.activity.disableNeverAskStorage()
            }
        }, { it.printStackTrace() })
}

/**
 * Offers both video and image MIME types in one picker, with preview enabled.
 */
fun View.gallery(requestCode: Int) {
    RxPermissions(this.activity)
        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .take(1)
        .subscribe({
            if (it.granted) {
                Matisse.from(this.activity)
                    .choose(MimeType.ofVideo() + MimeType.ofImage())
                    .showSingleMediaType(true)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .showPreview(true)
                    .forResult(requestCode)
            } else if (!it.shouldShowRequestPermissionRationale) {
                this.activity.disableNeverAskStorage()
            }
        }, { it.printStackTrace() })
}

// Launches the camera app, which saves the photo to a new file in the given folder.
private fun startCamera(folderName: String, view: View) {
    // The file is only named here; the camera app creates it when it writes the photo.
    val photoFile = newFolder(folderName).newFile()
    if (Build.VERSION.SDK_INT > 23) {
        val photoUri = FileProvider.getUriForFile(
            view.activity,
            view.activity.packageName + ".provider",
            photoFile)

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
        // This is published before launch so the result handler can locate the file; it carries
        // the file URI, not the content URI.
        photoPath.onNext(Uri.fromFile(photoFile))
        view.activity
            .startActivityForResult(cameraIntent, CAMERA_CODE)
    } else {
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
            val photoUri = Uri.fromFile(photoFile)
            putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
        }
        photoPath.onNext(Uri.fromFile(photoFile))
        view.activity
            .startActivityForResult(cameraIntent, CAMERA_CODE)
    }
}

fun View.photoCamera(folderName: String) {
    val rxPermissions = RxPermissions(this.activity)
    // If both permissions are already held, the camera opens without a permission round trip.
    if (rxPermissions.isGranted(Manifest.permission.CAMERA) &&
        rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        startCamera(folderName, this)
    } else {
        // ensureEach emits one Permission per permission in the order given, so buffer(2) gathers
        // them into one list: index 0 is camera and index 1 is storage.
        Observable.just(Unit)
            .compose<Permission>(
                rxPermissions.ensureEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            .buffer(2)
            .subscribe({
                val (l, r) = it.first() to it[1]
                // If the camera is granted but storage is permanently denied, the storage settings
                // dialog is shown; a storage denial that can still be asked again does nothing.
                if (l.granted) {
                    if (r.granted) {
                        startCamera(folderName, this)
                    } else if (!r.shouldShowRequestPermissionRationale) {
                        this.activity.disableNeverAskStorage()
                    }
                } else if (l.shouldShowRequestPermissionRationale) {
                    // Nothing todo
                } else {
                    // A camera denial with no rationale is permanent, and the same storage-titled
                    // dialog is shown for it.
                    this.activity.disableNeverAskStorage()
                }
            }, { it.printStackTrace() })
    }
}

// region Compress

/**
 * 이미지 사이즈 최적화.
 */
@Throws(IOException::class)
fun compress(path: String, originalOrientation: Int? = null)
{
    // With inJustDecodeBounds set, the first pass reads only the dimensions into options; no
    // pixels are loaded.
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }

    // Bitmap 크기 계산
    var bitmap = BitmapFactory.decodeFile(path, options)
    var actualHeight: Int = options.outHeight
    var actualWidth: Int = options.outWidth
    var imgRatio = actualWidth / actualHeight.toFloat()
    val maxHeight = 1080f
    val maxWidth = 1920f
    var maxRatio = maxWidth / maxHeight

    // Fits the image inside 1920x1080 while keeping its ratio. For 4000x3000 the ratio is 1.33,
    // below 1.78, so height sets the scale: 1080/3000 = 0.36, which gives 1440x1080. A 4000x1000
    // image (ratio 4) is scaled by width to 1920x480. Images already inside the box keep their
    // size.
    if (actualHeight > maxHeight || actualWidth > maxWidth) {
        if (imgRatio < maxRatio) {
            imgRatio = maxHeight / actualHeight
            actualWidth = (imgRatio * actualWidth).toInt()
            actualHeight = maxHeight.toInt()
        } else if (imgRatio > maxRatio) {
            imgRatio = maxWidth / actualWidth
            actualHeight = (imgRatio * actualHeight).toInt()
            actualWidth = maxWidth.toInt()
        } else {
            actualHeight = maxHeight.toInt()
            actualWidth = maxWidth.toInt()
        }
    }

    // For 4000x3000 with a 1440x1080 target this gives 2, so the decoded bitmap is 2000x1500.
    options.inSampleSize = options.calculateInSampleSize(actualWidth, actualHeight)

    options.inJustDecodeBounds = false
    options.inDither = false
    options.inTempStorage = ByteArray(16 * 1024)

    var scaledBitmap: Bitmap? = null
    try {
        // The function returns without writing if the full decode yields null; an OutOfMemoryError
        // leaves scaledBitmap null, which also ends the call.
        bitmap = BitmapFactory.decodeFile(path, options) ?: return
        scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888)
    } catch (exception: OutOfMemoryError) {
        exception.printStackTrace()
    }
    if (scaledBitmap == null) return
    // After the real decode, outWidth and outHeight hold the sampled size, so these ratios finish
    // the resize: 1440/2000 = 0.72 on both axes in the example.
    val scaleRatioX = actualWidth / options.outWidth.toFloat()
    val scaleRatioY = actualHeight / options.outHeight.toFloat()
    val pivotX = actualWidth / 2f
    val pivotY = actualHeight / 2f
    val scaleMatrix = Matrix()
    scaleMatrix.setScale(scaleRatioX, scaleRatioY, pivotX, pivotY)
    val canvas = Canvas(scaledBitmap!!)
    canvas.setMatrix(scaleMatrix)
    // The bitmap is centred on the target's midpoint and scaled about that point, so it fills the
    // target exactly. In the example, a 2000-wide bitmap drawn at x = 720 - 1000 = -280 and scaled
    // by 0.72 about x = 720 spans 0 to 1440.
    canvas.drawBitmap(bitmap, pivotX - bitmap.width / 2,
        pivotY - bitmap.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))
    try {
        val matrix = Matrix()
        val exif = ExifInterface(path)
        // An orientation passed by the caller overrides the EXIF tag, e.g. 90.exifOrientation(). A
        // missing tag reads as 0, which means no rotation.
        val orientation: Int = originalOrientation ?: exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)
        // Only the three pure rotations are handled; flips and transposes fall to else and stay as
        // they are.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                matrix.postRotate(90f)
            }
            ExifInterface.ORIENTATION_ROTATE_180 -> {
                matrix.postRotate(180f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                matrix.postRotate(270f)
            }
            else -> {
            }
        }
        // For 90 or 270 degrees the width and height swap, so 1440x1080 becomes 1080x1440.
        scaledBitmap = Bitmap.createBitmap(
                scaledBitmap,
                0,
                0,
                scaledBitmap.width,
                scaledBitmap.height,
                matrix,
                true
            )

        // Overwrites the source file as JPEG at quality 90. Bitmap.compress writes no EXIF, so the
        // orientation tag is lost, which is why the rotation was applied to the pixels first. Only
        // FileNotFoundException is caught; other IOExceptions, such as one from ExifInterface,
        // reach the caller.
        val out = FileOutputStream(path)
        scaledBitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, out)
        out.close()
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    }
}

/**
 * Rounds each axis ratio and keeps the smaller, then raises the divisor by one until the decoded
 * pixel count is at most twice the requested count. For 4000x3000 against 1440x1080 both axes
 * round to 3, and 12,000,000/9 ≈ 1.33 million is under the 3.11 million cap, so the result is 3,
 * which is not a power of two.
 */
private fun sampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {

    val size = if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
        val heightRatio = Math.round(options.outHeight.toFloat() / reqHeight.toFloat())
        val widthRatio = Math.round(options.outWidth.toFloat() / reqWidth.toFloat())
        if (heightRatio < widthRatio) heightRatio else widthRatio
    } else 1

    val totalPixels = options.outWidth * options.outHeight.toFloat()
    val totalReqPixelsCap = reqWidth * reqHeight.toFloat() * 2

    var inSampleSize = size
    while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
        inSampleSize++
    }
    return inSampleSize
}

/**
 * Keeps doubling while both half-dimensions divided by the divisor still reach the request, so the
 * decoded image never falls below the requested size. For 4000x3000 against 1440x1080 the halves
 * are 2000 and 1500; at 2 the height gives 750 < 1080, so 2 is returned. Images within the request
 * return 1.
 */
fun BitmapFactory.Options.calculateInSampleSize(reqWidth: Int, reqHeight: Int): Int {
    // 실제 이미지의 높이와 너비
    val (height: Int, width: Int) = this.run {outHeight to outWidth}
    var inSampleSize = 1
    // inSampleSize 비율 계산
    if (height > reqHeight || width > reqWidth) {
        val halfHeight: Int = height / 2
        val halfWidth: Int = width / 2
        // inSampleSize 결정 값 의 2승수로 계산되기 때문에 추후 2승 승수로 만들어주는 코드가 필요없어짐.
        while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }
    return inSampleSize
}
// endregion

// region Location
fun Activity.locationPermissionDenied() {
    // The positive button opens this app's system details page, where location access can be
    // turned back on; cancel only dismisses the dialog.
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.permission_location_permission_denied)
    builder.setMessage(R.string.permission_location_permission_settings)
    builder.setPositiveButton(R.string.permission_storage_open_settings) { dialogInterface, _ ->
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + BuildConfig.APPLICATION_ID))); dialogInterface.dismiss()
    }
    builder.setNegativeButton(R.string.all_cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
    builder.create().show()
}

// endregion

// region Helper
fun Activity.disableNeverAskStorage() {
    // Used after a "don't ask again" denial, when the system prompt can no longer appear; the
    // settings button opens this app's details page, identified by its application ID.
    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
    builder.setTitle(R.string.permission_storage_permission_denied)
    builder.setMessage(R.string.permission_storage_permission_settings)
    builder.setPositiveButton(R.string.permission_storage_open_settings) { di, _ ->
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + BuildConfig.APPLICATION_ID))); di.dismiss()
    }
    builder.setNegativeButton(R.string.all_cancel) { di, _ ->
        di.dismiss()
    }
    builder.create().show()
}

/**
 * mkdir creates only one level, so the fixed folder under public DCIM must exist before the named
 * subfolder. mkdir results are not checked, and the File is returned either way.
 */
fun newFolder(name: String): File {
    val upper = File(
        Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM),
        "Wink")

    if (!upper.exists()) {
        upper.mkdir()
    }

    val file = File(upper, name)
    if (!file.exists()) {
        file.mkdir()
    }
    return file
}

fun File.newFile(): File {
    // Builds a name from the current time down to milliseconds, in the form
    // yyyyMMdd_HHmmssSSS.jpg. Two calls within the same millisecond give the same path, and
    // nothing is created on disk.
    return File(this, Date().dateFormat("yyyyMMdd_HHmmssSSS") + ".jpg")
}

/**
 * Maps degrees to the EXIF constant that compress takes as originalOrientation; any other value,
 * including 0 or a negative angle, gives ORIENTATION_UNDEFINED, which compress treats as no
 * rotation.
 */
fun Int.exifOrientation(): Int {
    return when (this) {
        90 -> ExifInterface.ORIENTATION_ROTATE_90
        180 -> ExifInterface.ORIENTATION_ROTATE_180
        270 -> ExifInterface.ORIENTATION_ROTATE_270
        else -> ExifInterface.ORIENTATION_UNDEFINED
    }
}
// endregion
