/*
 * Drives a livestream player and turns its state changes into the four LivestreamStatus values for
 * a single listener. Assigning getPlayer swaps players: the old one loses the listener, and the
 * new one is loaded with playbackUrl and started. clear detaches everything.
 */
package com.jalverel.helpontour.presentation.legacy.modules.livestream

import android.net.Uri
import com.amazonaws.ivs.player.*

enum class LivestreamStatus { CONNECTION, PAUSED, CONNECTED, FINISHED }

interface LivestreamConnectionServiceListener {
    fun onLivestreamStatusChanged(status: LivestreamStatus)
}

/** Plays the livestream on the player it is given and tells its listener the stream's status. */
class LivestreamConnectionService(
    private val playbackUrl: Uri,
    @Suppress("UNUSED_PARAMETER") livestreamId: Int
) {
    private var listener: LivestreamConnectionServiceListener? = null
    private var player: Player? = null

    /**
     * READY and BUFFERING both count as still connecting, and any player error is reported as
     * PAUSED. The other callbacks are ignored.
     */
    private val playerListener = object : Player.Listener() {
        override fun onStateChanged(state: Player.State) = report(
            when (state) {
                Player.State.READY, Player.State.BUFFERING -> LivestreamStatus.CONNECTION
                Player.State.PLAYING -> LivestreamStatus.CONNECTED
                Player.State.IDLE -> LivestreamStatus.PAUSED
                Player.State.ENDED -> LivestreamStatus.FINISHED
            }
        )

        override fun onError(exception: PlayerException) = report(LivestreamStatus.PAUSED)
        override fun onCue(cue: Cue) = Unit
        override fun onDurationChanged(duration: Long) = Unit
        override fun onRebuffering() = Unit
        override fun onSeekCompleted(position: Long) = Unit
        override fun onVideoSizeChanged(width: Int, height: Int) = Unit
        override fun onQualityChanged(quality: Quality) = Unit
    }

    /**
     * The supplier runs once per assignment. CONNECTION is reported before the player listener is
     * added, so a status listener must already be set to hear it. Assigning null detaches the old
     * player and leaves none.
     */
    var getPlayer: (() -> Player)? = null
        set(value) {
            field = value
            player?.removeListener(playerListener)
            player = value?.invoke()?.also {
                report(LivestreamStatus.CONNECTION)
                it.addListener(playerListener)
                it.load(playbackUrl)
                it.play()
            }
        }

    fun setListener(listener: LivestreamConnectionServiceListener?) {
        this.listener = listener
    }

    private fun report(status: LivestreamStatus) {
        listener?.onLivestreamStatusChanged(status)
    }

    /**
     * The getPlayer field keeps its supplier; only the player and the listener are dropped, so no
     * further status reaches anyone.
     */
    fun clear() {
        player?.removeListener(playerListener)
        player = null
        listener = null
    }
}
