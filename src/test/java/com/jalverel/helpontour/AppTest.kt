/*
 * Base class for the app's Robolectric tests. It starts the server rule before launching
 * MainActivity under Compose. It provides helpers to wait on the main looper, open menu entries
 * and posts, and fetch the fragment shown in the container.
 */
package com.jalverel.helpontour

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.host.ServerStandIn
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
abstract class AppTest {
    /**
     * Order 0 makes the server rule wrap the activity rule, so the server is running before the
     * activity makes its first request.
     */
    @get:Rule(order = 0)
    val server = ServerStandIn()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    val activity get() = compose.activity

    /** Runs what reaches the main thread until [condition] holds. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(5000) {
        // Each poll drains the paused main looper so posted callbacks run. The wait gives up after
        // 5000 ms.
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    fun waitForText(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    fun menu(id: Int) {
        shadowOf(activity).clickMenuItem(id)
        compose.waitForIdle()
    }

    /**
     * The cast is unchecked, so a wrong type fails only where the result is used as that type.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> screen() = activity.supportFragmentManager.findFragmentById(R.id.container) as T

    fun openPost(position: Int) {
        val posts = activity.requireViewById<RecyclerView>(R.id.posts)
        // Waits until the list holds more than position items. The holder lookup still needs that
        // row to be laid out.
        waitFor { posts.adapter!!.itemCount > position }
        posts.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        compose.waitForIdle()
    }
}
