/*
 * Runs a video trim screen: an activity extension launches the trim activity with a video URI and
 * a maximum length, and a view extension sets up the whole screen once it is attached. One
 * MediaPlayer plays into a SurfaceView, while two draggable handles over a thumbnail timeline set
 * the selection, kept in the shared st and end values in milliseconds. Each handle move seeks the
 * player, redraws the handles and shaded areas through setBoundaries, and re-checks the length
 * against the limit through updateButton. On proceed, a selection covering the whole video returns
 * the original URI; any other range is written to a new file off the main thread and that path is
 * returned as the activity result.
 */
package ui.addArticleUI.videoTrim

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import app.common.extensions.load

import com.konektr.android.R

import common.HorizontalRecyclerListView
import common.extensions.activity
import common.extensions.beGone
import common.extensions.beVisible
import common.extensions.draggable
import common.extensions.fadeIn
import common.extensions.fadeOut
import common.extensions.intentInt
import common.extensions.intentString
import common.extensions.setHeight
import common.extensions.statusBarHeight
import common.showAs
import common.whenAttached

import core.AWS
import core.state

import java.io.File
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlin.math.absoluteValue

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import video.genVideoUsingMuxer

/**
 * The "VideoURI" and "MaxSeconds" extras written here are the keys onTrimVideoView reads back, and
 * the result intent carries the chosen video under the same "VideoURI" key; maxSeconds defaults to
 * 600, ten minutes.
 */
inline fun Activity.startVideoTrim(video: Uri, requestCode: Int, maxSeconds: Int = 600) {
        val intent = Intent(this, TrimVideoActivity::class.java).apply {
            putExtra("VideoURI", video.toString())
            putExtra("MaxSeconds", maxSeconds)
        }
        startActivityForResult(intent, requestCode)
}

fun View.onTrimVideoView() {
    whenAttached {
        // The limit is kept twice: maxSeconds in seconds for updateButton, and limit in
        // milliseconds for clamping st and end, so 600 becomes 600000.
        val maxSeconds = intentInt("MaxSeconds", 600)
        val limit = maxSeconds * 1000
        val link = (intentString("VideoURI") ?: "").toUri()
        val player: MediaPlayer = MediaPlayer()
        var timer = Timer()
        var withinLimit = false
        var prepared = false
        // st and end are the selection in player milliseconds, shared by the play toggle, the
        // timer task, both handles and the proceed button.
        var st = 0
        var end = 0
        // videoRealPath is only used for the saved file's extension, and fileName for its base
        // name.
        val videoRealPath = AWS.extractFileFromUri(state, link)
        val fileName = link.lastPathSegment

        player.setDataSource(context, link)

        findViewById<View>(R.id.trim_status_bar_dodger).setHeight(context.statusBarHeight)
        findViewById<ImageView>(R.id.video_trim_back).setOnClickListener { activity.finish() }
        findViewById<SurfaceView>(R.id.video_trim_view).apply {
            setOnClickListener {

                if (player.isPlaying) pause(player, this@onTrimVideoView, timer)
                else {
                    // Restart from the selection start when outside the selected range
                    if (player.currentPosition >= end || player.currentPosition <= st)
                        player.setProgress(st)
                    player.start()
                    // A cancelled Timer cannot be scheduled again, so each play starts a fresh one
                    // and stores it in timer for pause to cancel.
                    val newTimer = Timer()
                    // Ticks every 10 ms from time 0 on the Timer's own thread; each tick hops to
                    // the main thread because it moves views and reads the player.
                    newTimer.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            CoroutineScope(Job()).async {
                                withContext(Dispatchers.Main) {
                                    // After the view detaches, prepared is false and the player is
                                    // released, so late ticks stop here instead of touching it.
                                    if (!prepared) return@withContext
                                    updateCurrent(findViewById<View>(R.id.current_position), findViewById(R.id.track), player, player.currentPosition.toFloat())
                                    // The block runs on Main only after this click handler
                                    // returns, so timer here is already the newTimer stored below.
                                    if (player.isPlaying && player.currentPosition >= end) pause(player, this@onTrimVideoView, timer)
                                }
                            }
                        }
                    }, 0, 10)
                    timer = newTimer
                    findViewById<ImageView>(R.id.video_trim_play).fadeOut()
                }
            }
            holder.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
                // Leaving the surface stops playback or just the ticking timer, and clearing the
                // display keeps the player from drawing into a surface that is gone.
                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    if (!prepared) return
                    if (player.isPlaying) pause(player, this@onTrimVideoView, timer) else timer.cancel()
                    player.setDisplay(null)
                }

                // A new surface is attached each time one is created, but prepare runs
                // synchronously only the first time, since a player already prepared cannot be
                // prepared again.
                override fun surfaceCreated(holder: SurfaceHolder) {
                    player.setDisplay(holder)
                    if (!prepared) { player.prepare(); prepared = true }
                }
            })
            // After release the player cannot be used again, so it goes when the screen's views
            // are detached at destroy.
            this@onTrimVideoView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {}
                // Cancels the timer first and clears prepared so queued main-thread ticks return
                // early, then releases the player.
                override fun onViewDetachedFromWindow(v: View) { timer.cancel(); prepared = false; player.release() }
            })
        }

        player.setOnPreparedListener {
            // Fits the surface inside the wrapper while keeping the video's aspect ratio: a 1920
            // by 1080 video (1.78) in a 1080 by 1920 wrapper (0.56) is wider, so it gets width
            // 1080 and height 1080 / 1.78, about 607.
            val videoRatio = player.videoWidth.toFloat() / player.videoHeight.toFloat()
            val screenWidth = findViewById<FrameLayout>(R.id.video_trim_wrapper).let { it.width }
            val screenHeight = findViewById<FrameLayout>(R.id.video_trim_wrapper).let { it.height }

            val screenRatio = screenWidth / screenHeight.toFloat()
            val sV = findViewById<SurfaceView>(R.id.video_trim_view)
            val lp = sV.layoutParams

            if (videoRatio > screenRatio) {
                lp.width = screenWidth; lp.height = (screenWidth / videoRatio).toInt()
            } else {
                lp.width = (videoRatio * screenHeight).toInt(); lp.height = screenHeight
            }

            findViewById<SurfaceView>(R.id.video_trim_view).layoutParams = lp

            // Start and pause right away so the first frame is drawn
            if (!player.isPlaying) {
                player.start()
                player.pause()
            }
            // Duration and thumbnails come from a separate MediaMetadataRetriever on a background
            // coroutine; views are only touched after switching to Main.
            CoroutineScope(Job()).async {
                val mmr = MediaMetadataRetriever()
                mmr.setDataSource(context, link)
                val durationMs =
                        mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
                // The selection starts at the whole video capped at the limit, so a 15 minute
                // video with the default 600 s limit starts from 0 to 600000 ms.
                end = player.duration.let { if (it > limit) limit else it }
                // Eleven thumbnails at 0 %, 10 % … 100 % of the duration; getFrameAtTime takes
                // microseconds, so a 60000 ms video asks for frames at 0, 6000000 … 60000000.
                val timelineBitmaps = (0..10).map {
                    mmr.getFrameAtTime(durationMs * 1000 * it / 10)
                            ?.copy(Bitmap.Config.ARGB_8888, false)
                }

                withContext(Dispatchers.Main) {
                    setBoundaries(this@onTrimVideoView, st, end, player)
                    withinLimit = updateButton(st, end, maxSeconds, this@onTrimVideoView)
                    val timeline = findViewById<HorizontalRecyclerListView>(R.id.video_trim_timeline)
                    timeline.show(timelineBitmaps.map { bitmap ->
                        showAs(R.layout.item_video_trim_timeline) {
                            // A frame the retriever could not produce stays an empty item, so the
                            // timeline still has eleven slots.
                            if (bitmap != null)
                                findViewById<ImageView>(R.id.timeline_iv).load(bitmap)
                        }
                    })
                }

                mmr.release()
            }
            clipBounds
        }

        // Any drag pauses playback; the lambda yields whether the new x lies left of the end
        // handle, and only then is st moved.
        findViewById<CardView>(R.id.call_start_iv).draggable(other = {
            pause(player, this@onTrimVideoView, timer)
            it.first < findViewById<CardView>(R.id.call_end_iv).x.also { endX ->
                if (it.first < endX) {
                    // The handle's offset on the track gives the fraction of the video, e.g. a
                    // track at x 40 and 800 wide with the handle at 240 gives 0.25, 15000 ms of a
                    // 60000 ms video; st takes the position the player reports, not the requested
                    // one.
                    st = player.updateVideo((it.first - findViewById<View>(R.id.track).x) / findViewById<View>(R.id.track).width)
                    // If the selection would exceed the limit, the end follows the start, keeping
                    // end - st at most limit.
                    if (end - st > limit)
                        end = st + limit
                    setBoundaries(this@onTrimVideoView, st, end, player)
                    updateCurrent(findViewById<View>(R.id.current_position), findViewById(R.id.track), player, st.toFloat())
                    withinLimit = updateButton(st, end, maxSeconds, this@onTrimVideoView)
                }
            }
        })

        // The end handle is measured at its centre, x plus half its width, matching setBoundaries,
        // which centres it on end's position.
        findViewById<CardView>(R.id.call_end_iv).draggable(other = { dragEvent ->
            pause(player, this@onTrimVideoView, timer)
            dragEvent.first > findViewById<CardView>(R.id.call_start_iv).x.also { start -> if (dragEvent.first > start) {
                end = player.updateVideo(
                    (dragEvent.first + findViewById<CardView>(R.id.call_end_iv).width / 2f - findViewById<View>(R.id.track).x) / findViewById<View>(R.id.track).width
                )
                // Here the start follows the end instead, so dragging either handle keeps the
                // length within the limit.
                if (end - st > limit)
                    st = end - limit
                setBoundaries(this@onTrimVideoView, st, end, player)
                updateCurrent(findViewById<View>(R.id.current_position), findViewById(R.id.track), player, end.toFloat())
                withinLimit = updateButton(st, end, maxSeconds, this@onTrimVideoView)
            } }
        }
        )

        // Forwards timeline touches to the nearer of the two trim handles
        findViewById<HorizontalRecyclerListView>(R.id.video_trim_timeline).setOnTouchListener(object: View.OnTouchListener {
            // Holds the handle chosen on ACTION_DOWN for the rest of the gesture, so a drag stays
            // with one handle even if it passes the other.
            var heldView: View? = null
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    heldView =
                            if ((event.x - findViewById<CardView>(R.id.call_start_iv).x).absoluteValue < (event.x - findViewById<CardView>(R.id.call_end_iv).x).absoluteValue)
                                findViewById(R.id.call_start_iv) else findViewById(R.id.call_end_iv)
                }
                heldView?.dispatchTouchEvent(event)
                // Returning true consumes every touch, so the timeline's own touch handling does
                // not run.
                return true
            }
        })

        findViewById<CardView>(R.id.crop_video_proceed_button).setOnClickListener {

    // Blocks proceeding while the selection is over maxSeconds; withinLimit is whatever
    // updateButton returned last.
    if (!withinLimit) Toast.makeText(context, context.getString(R.string.video_trim_warning), Toast.LENGTH_SHORT).show()

    else {

        findViewById<ConstraintLayout>(R.id.video_trim_progress).beVisible()
        // A selection spanning the whole video needs no new file, so the original URI goes back
        // unchanged.
        if (st == 0 && end == player.duration) {
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("VideoURI", link.toString()))
            findViewById<ConstraintLayout>(R.id.video_trim_progress).beGone()
            activity.finish()
        }
        else {

            // Nothing else creates the folder, and the muxer cannot open a file in a missing one.
            val folder = File(Environment.getExternalStorageDirectory().path, "MyFolder/Images").apply { mkdirs() }
            // The name is the URI's last path segment plus "_cropped" and the extension of the
            // real file's path, e.g. "clip" with mp4 gives clip_cropped.mp4.
            val savePath = File(folder, "${fileName}_cropped.${MimeTypeMap.getFileExtensionFromUrl(videoRealPath?.absolutePath)}")
            // Writing the trimmed file runs off the main thread; on success the result is set and the
            // activity finished back on Main.
            CoroutineScope(Job()).async {

                // Any exception from the muxer is caught and only turns into written = false.
                val written = runCatching { context.genVideoUsingMuxer(link, savePath.absolutePath, st, end, true, true) }.isSuccess

                withContext(Dispatchers.Main) {

                    // On failure the progress overlay hides and the screen stays open with no
                    // result set, so proceed can be pressed again.
                    if (written) activity.setResult(Activity.RESULT_OK, Intent().putExtra("VideoURI", savePath.absolutePath))
                    findViewById<ConstraintLayout>(R.id.video_trim_progress).beGone()
                    if (written) activity.finish()

                }
            }

        }
    }
        }

    }

    }

    /**
     * API 26 and later seek to the exact frame with SEEK_CLOSEST; older versions use seekTo(Int),
     * which may land on a nearby sync frame.
     */
    fun MediaPlayer.setProgress(ms: Int) {
        if (Build.VERSION.SDK_INT >= 26) seekTo(ms.toLong(), MediaPlayer.SEEK_CLOSEST)
        else seekTo(ms)
    }


    /**
     * A cancelled Timer never ticks again; the play handler creates a new one on the next start.
     */
    private fun pause(player: MediaPlayer, v: View, timer: Timer) {
        player.pause()
        v.findViewById<ImageView>(R.id.video_trim_play).fadeIn()
        timer.cancel()
    }

    /**
     * Places the position marker by the time's share of the duration: 15000 ms of 60000 on a track
     * at x 40 and 800 wide goes to 40 + 0.25 * 800 = 240.
     */
    private fun updateCurrent(current: View, track: View, player: MediaPlayer, st: Float) {
        current.x = track.x + st / player.duration * track.width
    }

    /**
     * Seeks to fraction fl of the duration and returns the position the player reports after the
     * seek request, which may differ from the requested one.
     */
    fun MediaPlayer.updateVideo(fl: Float): Int {
        val newPos = (((duration) * fl)).toInt()
        setProgress(newPos)
        return currentPosition
    }

    /**
     * The length is truncated to whole seconds before comparing, so 600999 ms counts as 600 s and
     * passes a 600 s limit; the continue wrapper is tinted grey when over and its tint cleared
     * when within.
     */
    private fun updateButton(st: Int, end: Int, limit: Int, v: View):Boolean {
        return TimeUnit.MILLISECONDS.toSeconds(end.toLong() - st).toInt()
                .let { (it <= limit).apply {
                    v.findViewById<FrameLayout>(R.id.article_photos_continue_btn_wrapper).backgroundTintList = if (this) null else
                        ColorStateList.valueOf(ContextCompat.getColor(v.context, R.color.grey))
                } }

    }

    /**
     * Same mapping from milliseconds to track x as updateCurrent, used here for the handles.
     */
    private fun xPosition(view: View, player: MediaPlayer, value: Float): Float {
        return view.findViewById<View>(R.id.track).x + value / player.duration * view.findViewById<View>(R.id.track).width
    }

    /**
     * The start handle's left edge sits at st's x and the end handle is centred on end's x;
     * start_black covers the track from its left edge to the start handle, end_black from the end
     * handle's left edge to the track's right edge.
     */
    private fun setBoundaries(view: View, st: Int, end: Int, player: MediaPlayer) {
        view.findViewById<CardView>(R.id.call_start_iv).x = xPosition(view, player, st.toFloat())
        view.findViewById<CardView>(R.id.call_end_iv).x = xPosition(view, player, end.toFloat()) - view.findViewById<CardView>(R.id.call_end_iv).width / 2f
        view.findViewById<View>(R.id.start_black).layoutParams?.let {
            it.width = (view.findViewById<CardView>(R.id.call_start_iv).x - view.findViewById<View>(R.id.track).x).toInt()
            view.findViewById<View>(R.id.start_black).layoutParams = it
        }
        view.findViewById<View>(R.id.end_black).layoutParams?.let {
            // absoluteValue makes the width positive because the end handle lies left of the
            // track's right end, e.g. a handle at 700 on a track from 40 to 840 gives 140.
            it.width = (view.findViewById<CardView>(R.id.call_end_iv).x - view.findViewById<View>(R.id.track).x - view.findViewById<View>(R.id.track).width).absoluteValue.toInt()
            view.findViewById<View>(R.id.end_black).layoutParams = it
        }
    }
