/*
 * Builds an HLS media source for one room video URL and lazily creates a looping ExoPlayer that
 * plays it. The given cookie maps are sent as a single Cookie request header on every request the
 * data source makes. initialize can be called repeatedly: the source and the player are each built
 * only once and kept in the public fields, so later calls only attach the existing player to a
 * view.
 */
package ui.homeUI

import android.content.Context
import android.net.Uri
import android.os.Build
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import common.logE
import java.net.HttpCookie

class RoomVideoController(val videoUrl: String, val cookies: List<Map<String, String>>) {
    var player: SimpleExoPlayer? = null
    var mediaSource: HlsMediaSource? = null
    private fun prepareMediaSource(context: Context): HlsMediaSource {
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        dataSourceFactory.setUserAgent(Util.getUserAgent(context, "Konektr"))
        // Each map becomes an HttpCookie, but only its name and value reach the header, each
        // followed by "; secure". For example, maps for a=1 and b=2 give "a=1; secure; b=2;
        // secure".
        val cookieStrings = cookies.map { it["path"] to HttpCookie(it["name"], it["value"])
            .apply {
                // A missing maxAge defaults to 3600. A value that is not a number makes toLong
                // throw.
                maxAge = it["maxAge"]?.toLong() ?: 3600
                path = it["path"]?.replace("https://${it["domain"]}","")
                domain = it["domain"]
                // isHttpOnly can only be set on API 24 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    isHttpOnly = false
                }
                secure = true
                value = it["value"]
            }
        }.map { "${it.second.name}=${it.second.value}; secure" }
        dataSourceFactory
            .setDefaultRequestProperties(mapOf("Cookie" to cookieStrings.joinToString(separator = "; ")))

        return HlsMediaSource.Factory(dataSourceFactory)
            .createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)))
    }

    fun initialize(context: Context, view: PlayerView?) {
        // The source is built first so that prepare below can find it.
        if (mediaSource == null) mediaSource = prepareMediaSource(context)
        if (player == null) {
            player = SimpleExoPlayer.Builder(context)
                .build().apply {
                    player = this
                    videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
                    setSeekParameters(SeekParameters.CLOSEST_SYNC)
                    repeatMode = Player.REPEAT_MODE_ONE
                    mediaSource?.let { prepare(it) }
                    addListener(object : Player.Listener {
                        override fun onPlayerError(error: PlaybackException) {
                            super.onPlayerError(error)
                            error.logE("Player")
                        }
                    })
                }
        }
        // A null view still creates the player without showing it anywhere.
        view?.player = player
    }
}
