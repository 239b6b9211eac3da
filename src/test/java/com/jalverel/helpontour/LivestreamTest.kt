/*
 * Tests the livestream screen of the third post. It covers the viewer count and chat, the mapping
 * of player states to the progress, paused and ended views, and that failed sends and failed stats
 * loads keep earlier values. Every test opens post 2 and waits for the first count of 42.
 */
package com.jalverel.helpontour

import android.os.Looper
import android.view.View
import android.widget.*
import androidx.core.view.isVisible
import com.amazonaws.ivs.player.Player
import com.jalverel.helpontour.host.ShadowPlayerFactory
import com.jalverel.helpontour.presentation.legacy.modules.livestream.*
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LivestreamTest : AppTest() {
    private fun open(): LivestreamViewModel {
        openPost(2)
        waitFor { runCatching { screen<LivestreamFragment>().viewModel.viewersCount.value == 42 }.getOrDefault(false) }
        return screen<LivestreamFragment>().viewModel
    }

    @Test
    fun showsTheViewerCountAndTheChat() {
        val viewModel = open()
        assertEquals("42 watching", activity.requireViewById<TextView>(R.id.viewers).text)
        waitFor { viewModel.comments.value?.map { it.text } == listOf("Hello from the front row") }
    }

    @Test
    fun eachPlayerStateShowsOneOfProgressPausedEnded() {
        open()
        val views = listOf(R.id.progress, R.id.paused, R.id.ended).map { activity.requireViewById<View>(it) }
        // BUFFERING shows progress, IDLE shows paused, and ENDED shows ended. PLAYING, matched by
        // index -1, shows none. So at most one of the three views is visible after each state.
        for ((state, shown) in listOf(Player.State.BUFFERING to 0, Player.State.IDLE to 1, Player.State.ENDED to 2, Player.State.PLAYING to -1)) {
            ShadowPlayerFactory.lastPlayer!!.report(state)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(views.indices.map { it == shown }, views.map { it.isVisible })
        }
    }

    @Test
    fun aFailedSendKeepsTheTextAndAFailedStatsLoadKeepsTheCount() {
        val viewModel = open()
        server.failing += "POST chats"
        val input = activity.requireViewById<EditText>(R.id.input)
        input.text.append("Hello")
        activity.requireViewById<Button>(R.id.send).performClick()
        waitFor { viewModel.alertError.value != null }
        assertEquals("Hello", input.text.toString())
        assertTrue(viewModel.isSendButtonEnabled.value!!)
        server.failing += "GET livestreams"
        server.viewers = 50
        // Advancing the clock 30 s lets any timed stats refresh fire. The sleep lets its failing
        // request return, and the second idle delivers the result. The count then stays 42 rather
        // than 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(42, viewModel.viewersCount.value)
    }
}
