/*
 * Checks that the app opens on a feed of three posts with their text and comment count, and that
 * the community, profile and settings menu entries each open their screen.
 */
package com.jalverel.helpontour

import androidx.recyclerview.widget.RecyclerView
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.*
import com.jalverel.helpontour.presentation.features.profile.ProfileFragment
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.ChatFragment
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : AppTest() {
    @Test
    fun startsOnTheFeedAndOpensEachMenuEntry() {
        waitFor { activity.requireViewById<RecyclerView>(R.id.posts).adapter!!.itemCount == 3 }
        onView(withText("Tour dates are out! Tickets: ${server.url}tickets")).check(matches(isDisplayed()))
        onView(withText("3 comments")).check(matches(isDisplayed()))
        menu(R.id.community)
        // With T as Any the cast cannot fail, so the is-check itself reports a wrong screen.
        assertTrue(screen<Any>() is ChatFragment)
        menu(R.id.profile)
        assertTrue(screen<Any>() is ProfileFragment)
        menu(R.id.settings)
        // Settings is checked by its visible platform version row rather than by fragment type.
        onView(withText("Platform version")).check(matches(isDisplayed()))
        onView(withText("1.35.0")).check(matches(isDisplayed()))
    }
}
