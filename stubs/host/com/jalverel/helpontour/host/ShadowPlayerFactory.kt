// Stand-in for the video player's native side, which does not load here: a shadow of
// Player.Factory.create giving a player with no video that reports READY on load, PLAYING on play
// and IDLE on pause; a test reports other states through report().
package com.jalverel.helpontour.host

import android.content.Context
import com.amazonaws.ivs.player.Player
import java.lang.reflect.Proxy
import org.robolectric.annotation.*

@Implements(Player.Factory::class)
class ShadowPlayerFactory {
    companion object {
        var lastPlayer: StandInPlayer? = null

        @JvmStatic
        @Implementation
        fun create(@Suppress("UNUSED_PARAMETER") context: Context): Player = StandInPlayer().also { lastPlayer = it }.player
    }
}

class StandInPlayer {
    private val listeners = mutableListOf<Player.Listener>()
    private var state = Player.State.IDLE
    private val defaults = mapOf(java.lang.Boolean.TYPE to false, Integer.TYPE to 0, java.lang.Long.TYPE to 0L, java.lang.Float.TYPE to 0f)

    val player = Proxy.newProxyInstance(Player::class.java.classLoader, arrayOf(Player::class.java)) { proxy, method, args ->
        when (method.name) {
            "addListener" -> listeners += args[0] as Player.Listener
            "removeListener" -> listeners -= args[0] as Player.Listener
            "load" -> report(Player.State.READY)
            "play" -> report(Player.State.PLAYING)
            "pause" -> report(Player.State.IDLE)
            "getState" -> return@newProxyInstance state
            "equals" -> return@newProxyInstance proxy === args[0]
            "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
            "toString" -> return@newProxyInstance "StandInPlayer"
        }
        // Other calls do nothing and return false, zero or null; the real player acts on them.
        defaults[method.returnType]
    } as Player

    fun report(newState: Player.State) {
        state = newState
        listeners.toList().forEach { it.onStateChanged(newState) }
    }
}
