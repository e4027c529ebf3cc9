/*
 * Loads images into ImageViews with Glide, and each ImageView loader, directly or through the
 * function it calls, starts a request only when the view's activity passes isValidContextForGlide.
 * The two loadCached overloads are the shared first step for several loaders: they turn http
 * sources into a GlideUrlWithQueryParameter built from the parsed base and parameters, and they
 * cache everything on disk. The remaining functions differ in source type, scaling (center crop,
 * center inside, circle, rounded corners) and fallback handling, and several are exposed as
 * data-binding adapters. loadRetrying wraps a request in an Rx loop that issues it again after
 * failures.
 */
package app.common.extensions

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.konektr.android.R
import common.GlideUrlWithQueryParameter
import common.extensions.activity
import common.extensions.isValidContextForGlide
import common.extensions.px
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import java.net.URI
import java.util.concurrent.TimeUnit

/**
 * A null uri stays null and goes to load as is. A uri whose string starts with "http" is split by
 * common.URL into base and params and wrapped. Any other scheme, such as content or file, is
 * loaded unchanged.
 */
@SuppressLint("CheckResult")
fun RequestManager.loadCached(uri: Uri?) = load(uri?.let {
    if(it.toString().startsWith("http")){
        val url = common.URL(uri)
        GlideUrlWithQueryParameter(url.base, url.params)
    }else{
        uri
    }
}).diskCacheStrategy(DiskCacheStrategy.ALL)

/**
 * This is the String counterpart of the Uri overload and uses the same http test and wrapping. The
 * prefix check also matches "https".
 */
@SuppressLint("CheckResult")
fun RequestManager.loadCached(string: String?) = load(string?.let {
    if(it.startsWith("http")){
        val url = common.URL(string)
        GlideUrlWithQueryParameter(url.base, url.params)
    }else{
        string
    }
}).diskCacheStrategy(DiskCacheStrategy.ALL)


// Reloads the image after each failure, at most once per second, until it loads or [retry] retries are used up.
@SuppressLint("CheckResult")
fun ImageView.loadRetrying(url: String?, retry: Long = 40){
    // A BehaviorSubject replays its latest value to a new subscriber, so the Unit emitted before
    // subscribing triggers the first load as soon as the subscription below starts.
    val subject = BehaviorSubject.create<Unit>()
    // The failure listener captures and updates this counter across reloads. With the default
    // retry of 40, failures at tries 0 through 39 each request a reload, and the failure at tries
    // 40 stops the loop, so there are at most 41 attempts in total.
    var tries = 0
    // Clearing this container disposes the subscription, which ends the loop. It is cleared either
    // on success or once the retries are exhausted.
    val disposable = CompositeDisposable()
    subject.onNext(Unit)
    disposable.add(
            subject
                    .throttleLatest(1000, TimeUnit.MILLISECONDS)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // If the context is no longer valid, no request is started, so no listener
                        // runs and no further reload is emitted.
                        if (!this.activity.isValidContextForGlide()) return@subscribe
                        Glide
                                .with(this.activity as FragmentActivity)
                                .loadCached(url)
                                .placeholder(R.drawable.rounded_button_gradient_blue)
                                .listener(object : RequestListener<Drawable> {
                                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                                        return if (tries >= retry) {
                                            disposable.clear()
                                            // Returning false lets Glide continue its normal
                                            // failure handling on the target.
                                            false
                                        } else {
                                            subject.onNext(Unit)
                                            tries++
                                            false
                                        }
                                    }

                                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        disposable.clear()
                                        return false
                                    }

                                }).into(this)
                    }, {
                        // Stream errors are only printed, and the subscription ends.
                        it.printStackTrace()
                    })
    )
}



/**
 * Because requireAll is false, a layout may set loadUrl without fallback.
 */
@SuppressLint("CheckResult")
@BindingAdapter("loadUrl", "fallback", requireAll = false)
fun ImageView.load(url: String?, fallback: Int? = null){
    if(activity.isValidContextForGlide()) Glide
            .with(this)
            .loadCached(url)
            .also {
                // Glide shows a fallback drawable when the model is null, so this covers a null
                // url.
                if(fallback != null) it.fallback(fallback)
            }
            .into(this)
}


/**
 * This overload goes straight to load rather than through loadCached, so it gets no wrapping and
 * no explicit disk cache strategy.
 */
@SuppressLint("CheckResult")
fun ImageView.load(uri: URI){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(uri)
            .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.load(uri: Uri?){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .loadCached(uri)
            .centerCrop()
            .into(this)
}

@SuppressLint("CheckResult")
@BindingAdapter("loadFile")
fun ImageView.load(file: File){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(file)
            .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.load(bitmap: Bitmap){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(bitmap)
            .into(this)
}

/**
 * centerInside scales the image down so that it fits entirely within the view.
 */
@SuppressLint("CheckResult")
@BindingAdapter("loadFileFit")
fun ImageView.loadFit(file: File){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(file)
            .centerInside()
            .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadFit(uri: Uri){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .loadCached(uri)
            .centerInside()
            .into(this)
}

@SuppressLint("CheckResult")
fun ImageView.loadRes(res: Int){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(res)
            .into(this)
}

/**
 * This uses plain load, so http URLs are not wrapped and the disk strategy is left at Glide's
 * default.
 */
@SuppressLint("CheckResult")
@BindingAdapter("loadCrop")
fun ImageView.loadCrop(url: String?){
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(url)
            .centerCrop()
            .into(this)
}

@SuppressLint("CheckResult")
@BindingAdapter("loadRounded", "roundedFallback", requireAll = false)
fun ImageView.loadRounded(link: String?, fallback: Int? = null) {
    if(this.activity.isValidContextForGlide()) Glide
            .with(this)
            .load(link)
            .also {
                // When no fallback drawable is set, Glide also shows the error drawable for a null
                // link.
                if (fallback != null) it.error(fallback)
            }
            .transform(CircleCrop())
            .into(this)
}

@SuppressLint("CheckResult")
@BindingAdapter("loadRoundedCrop", "roundedCropFallback", requireAll = false)
fun ImageView.loadRoundedCrop(link: String?, fallback: Int? = null) {
    if(this.activity.isValidContextForGlide()) {
        Glide
                .with(this)
                .load(link)
                .also {
                    if(fallback != null) it.error(fallback)
                }
                .transform(CenterCrop(), RoundedCorners(this.px(8)))
                .into(this)
    }
}

@SuppressLint("CheckResult")
@BindingAdapter("loadUserAvatar")
fun ImageView.loadUserAvatar(link: String?) {
    // Avatars are drawn as circles and show img_empty_avatar when loading fails.
    loadRounded(link, R.drawable.img_empty_avatar)
}
