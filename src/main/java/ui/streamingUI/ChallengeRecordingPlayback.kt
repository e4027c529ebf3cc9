/*
 * Plays HLS recordings of room challenges in an ExoPlayer view, driven by Rx subjects. Tapping a
 * recording chip emits a challenge id on onPlayChallengeVideoSubject. That loads the challenge,
 * builds an HLS source that sends the challenge's cookies, and starts the player. When a recording
 * ends, an end animation runs and the next recording with active video is selected. A half-second
 * progress stream fills both the seek bar and the playing chip's background. The stop subject
 * hides the player and its controls, and detaching the view stops and releases the player.
 */
package ui.streamingUI

import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.SurfaceView
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import com.jakewharton.rxbinding3.view.clicks
import com.konektr.android.R
import common.BaseRecyclerListView
import common.State
import common.showAs
import common.whenAttached
import core.RoomsMsg
import core.send
import core.state
import core.streaming.RoomService
import core.streaming.streaming.messages.RoomChallenge
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.HttpCookie
import java.util.concurrent.TimeUnit

/**
 * Builds a new player on each call and registers a detach listener that releases it.
 * isPlayingSubject holds the play/pause toggle state. endListener holds the end-of-playback
 * listener for the current recording, so a new selection can remove it.
 */
fun View.bindChallengeRecordingPlayback(
    recordingsRecycler: BaseRecyclerListView,
    playButton: ImageButton,
    seekBar: SeekBar,
    onPlayChallengeVideoSubject: PublishSubject<Long>,
    onStopChallengeVideoSubject: PublishSubject<Unit>,
    roomService: RoomService,
) {
    val player = SimpleExoPlayer.Builder(context).build()
    player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
    // Seeks snap to the nearest sync frame, so the position reached can differ slightly from the
    // one requested.
    player.setSeekParameters(SeekParameters.CLOSEST_SYNC)
    // prepare() then starts playback with no explicit play() call.
    player.playWhenReady = true
    player.repeatMode = Player.REPEAT_MODE_OFF
    val playerView = findViewById<PlayerView>(R.id.challenge_recording_player_view)
    playerView.player = player
    val isPlayingSubject = BehaviorSubject.createDefault(false)
    var endListener: Player.Listener? = null

    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (!fromUser) return
            // Treats progress as a percentage of the duration, matching the times-100 scaling
            // applied when the bar is updated below. Example: progress 25 with a duration of 80000
            // ms seeks to 20000 ms. Programmatic updates have fromUser false, so they never seek
            // back.
            player.seekTo((progress / 100f * player.duration).toLong())
        }

        override fun onStartTrackingTouch(p0: SeekBar?) {
        }

        override fun onStopTrackingTouch(p0: SeekBar?) {
        }
    })

    // Emits the played fraction every 500 ms on the main thread, where the player is read.
    // Example: position 30000 ms of 120000 ms gives 0.25. skipWhile drops ticks only until the
    // seek bar is first visible; after that they keep flowing. Every selection also emits 0f, so
    // the new chip starts empty.
    val playingProgressObservable = Observable.merge(
        Observable.interval(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map { player.currentPosition.toFloat() / player.duration }
            .skipWhile { seekBar.visibility == View.GONE },
        onPlayChallengeVideoSubject.map { 0f }
    )

    whenAttached {
        bind(
            onStopChallengeVideoSubject
        ) {
            // Hides all playback controls and returns the surface to normal z-order. Setting the
            // state to false means the next button tap calls play().
            playButton.visibility = View.GONE
            seekBar.visibility = View.GONE
            findViewById<PlayerView>(R.id.challenge_recording_player_view).visibility = View.GONE
            stopChallengeRecordingPlayback()
            val surfaceView =
                findViewById<PlayerView>(R.id.challenge_recording_player_view).videoSurfaceView;
            if (surfaceView is SurfaceView) {
                surfaceView.setZOrderMediaOverlay(false)
            }
            isPlayingSubject.onNext(false)
        }
        // Reads the latest play state. When playing, it shows the play icon and pauses; otherwise
        // it shows the pause icon and plays. The icon therefore shows the action the next tap will
        // take.
        bind(
            playButton.clicks()
                .withLatestFrom(isPlayingSubject)
        ) {
            val isPlaying = it.second
            playButton.setImageResource(
                if (isPlaying) R.drawable.ic_play_arrow_black_24dp
                else R.drawable.ic_baseline_pause_24
            )
            if (isPlaying) player.pause() else player.play()
            isPlayingSubject.onNext(!isPlaying)
        }

        // combineLatest waits until every source has emitted, so this list of chips only appears
        // after a first selection. Each chip's item is its challenge paired with a progress value,
        // and chips other than the selected one get 0f. Items are matched by challenge id, and the
        // change payload is the progress float, so a tick only resizes a chip's background.
        bind(
            Observables.combineLatest(
                roomService.roomSubject.map { it.challenges.orEmpty().filter { it.hasActiveVideo } },
                playingProgressObservable,
                onPlayChallengeVideoSubject
            )
        ) { (challenges, progress, playingChallengeId) ->
            recordingsRecycler.showOnlyChanged(
                challenges.mapIndexed { i, challenge ->
                    R.layout.item_challenge_recording_chip.showAs(
                        challenge to (if (playingChallengeId == null || challenge.id != playingChallengeId) 0f
                        else progress),
                        { _, _, payload ->
                            // The latest payload is the playback progress of this chip
                            val progress = payload.last() as Float
                            val backgroundView = findViewById<View>(R.id.recording_chip_background_view)
                            val lp = backgroundView.layoutParams as ConstraintLayout.LayoutParams
                            // The progress becomes the background's percent width, so 0.4 fills
                            // 40% of the chip.
                            lp.matchConstraintPercentWidth = progress
                            backgroundView.layoutParams = lp
                        },
                        { old, new ->
                            ((old as? Pair<*, *>)?.first as RoomChallenge?)?.id ==
                                ((new as? Pair<*, *>)?.first as RoomChallenge?)?.id
                        },
                        { _, new -> (new as Pair<RoomChallenge, Float>).second }
                    ) {
                        findViewById<TextView>(R.id.recording_index_tv).text = "${i + 1}"
                        setOnClickListener {
                            onPlayChallengeVideoSubject.onNext(challenge.id)
                        }
                    }
                }
            )

        }
        // Rebuilds the chips from room updates alone, so the list appears before anything is
        // selected. Numbers follow each chip's position among challenges with active video.
        bind(
            roomService.roomSubject.map { it.challenges.orEmpty().filter { it.hasActiveVideo } },
        ) { challenges ->
            recordingsRecycler.show(
                challenges.mapIndexed { i, challenge ->
                    R.layout.item_challenge_recording_chip.showAs {
                        findViewById<TextView>(R.id.recording_index_tv).text = "${i + 1}"
                        setOnClickListener {
                            onPlayChallengeVideoSubject.onNext(challenge.id)
                        }
                    }
                }
            )
        }

        // switchMap drops the state stream of the previously selected id. The room and the
        // selected id are read at the moment a state arrives.
        bind(
            onPlayChallengeVideoSubject
                .switchMap {
                    state.roomChallenge(it)
                }
                .withLatestFrom(
                    roomService.roomSubject,
                    onPlayChallengeVideoSubject
                )
        ) { (state, room, currentChallengeId) ->
            when (state) {
                // No data for this challenge yet, so its loading is requested by id.
                State.Null -> send(RoomsMsg.LoadChallenge(currentChallengeId))
                is State.Value -> {
                    val challenges = room.challenges
                    // A null list leaves playback as it is; an empty list stops it.
                    if (challenges == null) return@bind
                    if (challenges.isEmpty()) {
                            stopChallengeRecordingPlayback()
                            return@bind
                    }

                    val challengesWithVideo = challenges.filter { it.hasActiveVideo }
                    val currentChallengeIndex = challengesWithVideo
                        .indexOfFirst {
                            it.id == currentChallengeId
                        }
                    // Picks the recording after the current one and wraps to the first. Example:
                    // video ids [4, 7, 9] with current 9 gives index 2; getOrNull(3) is null, so 4
                    // is picked. An unknown id gives index -1, which also picks the first. A
                    // single recording picks itself, so it plays again.
                    val nextChallengeId = challengesWithVideo.getOrNull(currentChallengeIndex + 1)?.id
                        ?: challenges.firstOrNull { it.hasActiveVideo }?.id
                    val challenge = state.value.data
                    val url = challenge.video?.url
                    val cookies = challenge.video?.cookies
                    // Without both a URL and cookies, the recording cannot be fetched, so playback
                    // stops.
                    if (url == null || cookies == null) {
                        stopChallengeRecordingPlayback()
                        return@bind
                    }
                    val surfaceView =
                        findViewById<PlayerView>(R.id.challenge_recording_player_view).videoSurfaceView;
                    if (surfaceView is SurfaceView) {
                        // Places the video surface above other surface views in the window while
                        // it is still behind the window itself; the stop handler sets this back to
                        // false.
                        surfaceView.setZOrderMediaOverlay(true)
                    }
                    playerView.visibility = View.VISIBLE
                    playButton.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    val source = prepareMediaSource(context, url, cookies)
                    player.setMediaSource(source)
                    player.prepare()
                    isPlayingSubject.onNext(true)
                    // Detaches the previous recording's end listener before adding a new one, so
                    // only the current source can advance the playlist.
                    endListener?.let { player.removeListener(it) }
                    player.addListener(
                        object : Player.Listener {
                            override fun onPlaybackStateChanged(state: Int) {
                                super.onPlaybackStateChanged(state)
                                when (state) {
                                    // Once the end animation finishes, the next recording starts
                                    // and this listener removes itself; selecting another recording
                                    // also removes it, so it never fires for a later source.
                                    Player.STATE_ENDED -> {
                                        playEndChallengeAnimation(challenge) {
                                            nextChallengeId?.let {
                                                onPlayChallengeVideoSubject.onNext(it)
                                            }
                                            player.removeListener(this)
                                        }

                                    }
                                }
                            }
                        }.also { endListener = it }
                    )
                }
                else -> {}
            }
        }
        bind(playingProgressObservable
        ) { progress ->
            if (!seekBar.isPressed)
                // Skipped while the user holds the bar, so a drag is not overwritten. Example:
                // 0.25 becomes 25.
                seekBar.progress = (progress * 100).toInt()
        }
    }

    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View?) {
            stopChallengeRecordingPlayback()
            // Releasing frees the player's resources. The attach callback is empty, so the player
            // is never rebuilt here.
            findViewById<PlayerView>(R.id.challenge_recording_player_view).player?.release()
        }

        override fun onViewAttachedToWindow(v: View?) {
        }

    }
    )


}

/**
 * Hides only the player view and stops the player if one is set; callers that also hide the button
 * and seek bar do so themselves.
 */
private fun View.stopChallengeRecordingPlayback() {
    findViewById<PlayerView>(R.id.challenge_recording_player_view).visibility = View.GONE
    findViewById<PlayerView>(R.id.challenge_recording_player_view).player?.stop()
}


/**
 * Builds an HLS source whose HTTP requests all carry a Cookie header built from the given maps.
 * Each map supplies name and value, and may supply maxAge, path and domain.
 */
private fun prepareMediaSource(
    context: Context,
    videoUrl: String,
    cookiesJson: List<Map<String, String?>>
): HlsMediaSource {

    val defaultHttpSourceFactory = DefaultHttpDataSource.Factory()
    defaultHttpSourceFactory.setUserAgent(
        Util.getUserAgent(context, "Konektr")
    )

    val cookies = cookiesJson.map {
        val key = it["path"]
        val value = HttpCookie(it["name"], it["value"]).apply {
            // maxAge defaults to 3600 seconds when absent; a non-numeric value makes toLong throw.
            maxAge = it["maxAge"]?.toLong() ?: 3600
            path = it["path"]?.replace("https://${it["domain"]}", "")
            domain = it["domain"]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                isHttpOnly = false
            }
            secure = true
            setValue(it["value"])
        }
        key to value
    }

    // Only name and value reach the header, so path, domain and maxAge do not limit which requests
    // send a cookie. Example: cookies a=1 and b=2 give "a=1; secure; b=2; secure".
    val httpCookies: List<String> = cookies.map {
        "${it.second.name}=${it.second.value}; secure"
    }

    val map = mapOf("Cookie" to httpCookies.joinToString("; "))
    // Default request properties apply to every request from this factory's data sources, covering
    // the playlist and its segments alike.
    defaultHttpSourceFactory.setDefaultRequestProperties(
        map
    )

    val mediaSourceFactory = HlsMediaSource.Factory(defaultHttpSourceFactory)


    // The HLS factory handles the item, so only the URI is needed.
    val mediaItem = MediaItem
        .Builder()
        .setUri(Uri.parse(videoUrl))
        .build()


    // Create a HLS media source pointing to a playlist uri.
    return mediaSourceFactory.createMediaSource(mediaItem)
}
