/*
 * Loads an image from a string link or a Uri into a ZoomableDraweeView by building a new Fresco
 * controller, after attaching a double-tap listener bound to the same view.
 */
package common.extensions

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import zoomable.DoubleTapGestureListener
import zoomable.ZoomableDraweeView

fun ZoomableDraweeView.load(link: String) {
    setTapListener(DoubleTapGestureListener(this))
    controller = Fresco.newDraweeControllerBuilder()
        .setUri(link)
        .build()
}

fun ZoomableDraweeView.load(uri: Uri) {
    setTapListener(DoubleTapGestureListener(this))
    controller = Fresco.newDraweeControllerBuilder()
        .setUri(uri)
        .build()
}
