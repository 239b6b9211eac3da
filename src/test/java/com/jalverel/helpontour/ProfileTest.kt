/*
 * Covers the profile screen's achievements list, its load error, and how ProfileItem decodes from
 * configuration JSON. The rules test feeds small JSON strings through decodeJson. It checks that
 * unknown or incomplete values become null, while an unknown item type throws when read.
 */
package com.jalverel.helpontour

import androidx.compose.ui.test.*
import com.jalverel.helpontour.core.extensions.decodeJson
import com.jalverel.helpontour.data.configuration.models.ProfileItem
import com.jalverel.helpontour.data.configuration.models.ProfileItem.ButtonStyle.TextAlignment
import org.junit.Assert.*
import org.junit.Test

class ProfileTest : AppTest() {
    @Test
    fun showsTheTitleAndTheAchievementsAndTheNameOfATappedOne() {
        menu(R.id.profile)
        compose.onNodeWithText("Your achievements").assertExists()
        // Waits for two clickable achievement nodes, then taps the second to show its name.
        waitFor { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.onNodeWithText("Ten shows").assertExists()
    }

    @Test
    fun showsTheErrorWhenTheAchievementsFailToLoad() {
        server.failing += "GET users/me/achievements"
        menu(R.id.profile)
        waitForText("Could not load achievements")
    }

    private fun item(json: String) = json.decodeJson<ProfileItem>()

    @Test
    fun profileItemRules() {
        // An unknown type throws NoSuchElementException only when type is read. A spaced name maps
        // to PHONE_NUMBER, and an unknown action decodes to null.
        assertThrows(NoSuchElementException::class.java) { item("""{"type":"banner"}""").type }
        assertEquals(ProfileItem.ItemType.PHONE_NUMBER, item("""{"type":"phone number"}""").type)
        assertNull(item("""{"type":"button","button-params":{"title":"t","action":"fly"}}""").buttonParams!!.action)
        // A style that is missing, or that lacks the fields the requested style needs, comes back
        // null.
        assertNull(item("""{"type":"achievements"}""").getStyle<ProfileItem.AchievementsStyle>())
        assertNull(item("""{"type":"achievements","style":{"bg-color":"#FFFFFF"}}""").getStyle<ProfileItem.AchievementsStyle>())
        val singleLine = { inputType: String ->
            item("""{"type":"attribute","update-attribute-params":{"caption":"c","attribute":"a","edit-screen-params":
                {"input-type":"$inputType","description":"d","placeholder":"p","save-button-caption":"s"}}}""")
                .updateAttributeParams!!.editScreenParams.isInputTypeSingleLine()
        }
        assertTrue(singleLine("singleline"))
        // Input type matching is case-sensitive: only the lower-case singleline counts.
        assertFalse(singleLine("SingleLine"))
        val alignment = { value: String ->
            item("""{"type":"button","style":{"bg-color":"#FFFFFF","title-label":{"color":"#000000","font-size":12},
                "height":40,"text-alignment":"$value"}}""").getStyle<ProfileItem.ButtonStyle>()!!.textAlignment
        }
        assertEquals(TextAlignment.CENTER, alignment("center"))
        // center maps to CENTER, while an unsupported alignment decodes to null rather than
        // failing.
        assertNull(alignment("right"))
    }
}
