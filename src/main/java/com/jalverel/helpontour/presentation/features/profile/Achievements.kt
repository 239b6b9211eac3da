/*
 * Renders a profile card with a title, a horizontally scrolling row of achievement images, and an
 * error message and loading spinner drawn over that row. AchievementsComposable takes its colors
 * and text styles from the item's config model and sizes the card to hold the title plus one row
 * of images. It passes each tapped Achievement back to the caller. AchievementComposable draws one
 * circular, clickable image loaded from the achievement's URL. The row, the error text and the
 * spinner are each shown on their own condition, so any mix of them can be visible at once in the
 * same box.
 */
@file:Suppress("DEPRECATION_ERROR")

package com.jalverel.helpontour.presentation.features.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ripple.rememberRipple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.jalverel.helpontour.domain.achievement.Achievement
import com.jalverel.helpontour.presentation.components.text.TextWithConfig
import com.jalverel.helpontour.presentation.legacy.modules.Profile.ProfileAchievementsItemUIModel
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

/**
 * Diameter in dp of each achievement image; it also counts toward the card's minimum height.
 */
private const val ACHIEVEMENT_IMAGE_SIZE = 76
private const val CARD_PADDING = 16
/**
 * Also used as the title's end padding, the card's corner radius and the gap after each image.
 */
private const val TITLE_BOTTOM_PADDING = 8

@Composable
fun AchievementsComposable(
    achievementsItem: ProfileAchievementsItemUIModel,
    onAchievementClick: (Achievement) -> Unit
) {
    val achievementsUi = achievementsItem.achievementsConfigUI
    // Uses the title font size's number as dp, ignoring font scaling, as a rough title line
    // height; a 16sp title gives 16 + 76 = 92dp.
    val titleHeight = achievementsUi.titleConfigUI.labelParamsUI.fontSize.value.dp +
        ACHIEVEMENT_IMAGE_SIZE.dp
    // With a 16sp title this is 92 + 32 + 8 = 132dp, so the card keeps that height while the row
    // is empty or still loading.
    val columnMinHeight = titleHeight + CARD_PADDING.dp * 2 + TITLE_BOTTOM_PADDING.dp

    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .defaultMinSize(minHeight = columnMinHeight)
                .clip(RoundedCornerShape(TITLE_BOTTOM_PADDING.dp))
                .background(achievementsUi.backgroundColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TextWithConfig(
                text = achievementsUi.titleConfigUI.text,
                labelParamsUI = achievementsUi.titleConfigUI.labelParamsUI,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = CARD_PADDING.dp,
                        top = CARD_PADDING.dp,
                        end = TITLE_BOTTOM_PADDING.dp,
                        bottom = TITLE_BOTTOM_PADDING.dp
                    ),
            )
            // weight(1f) gives this box the height left under the title, so the centered error and
            // spinner sit where the images would be.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart,
            ) {
                if (achievementsItem.achievements.isNotEmpty()) {
                    val achievements = achievementsItem.achievements
                    LazyRow(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(horizontal = CARD_PADDING.dp)
                    ) {
                        // Keying by id keeps each item's state tied to its achievement when the
                        // list changes; ids must be unique, since LazyRow rejects duplicate keys.
                        items(achievements, key = { it.id }) { achievement ->
                            AchievementComposable(achievement) {
                                onAchievementClick(achievement)
                            }
                        }
                    }
                }
                // Drawn after the row, so the message lies on top of any images.
                achievementsItem.error?.let {
                    TextWithConfig(
                        modifier = Modifier.align(Alignment.Center),
                        text = it,
                        labelParamsUI = achievementsUi.errorLabelParamsUI
                    )
                }
                // Loading does not hide the row or the error; the spinner is drawn last, above
                // both.
                if (achievementsItem.loading) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = achievementsUi.progressColor
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun AchievementComposable(
    achievement: Achievement,
    onClick: () -> Unit
) {
    // remember keeps one interaction source across recompositions so the ripple state carries
    // over.
    val interactionSource = remember { MutableInteractionSource() }
    // Padding comes before size, so each slot is 84dp wide, while the clip and the click area
    // cover only the inner 76dp circle.
    GlideImage(
        model = achievement.imageUrl,
        contentDescription = null,
        modifier = Modifier
            .padding(end = TITLE_BOTTOM_PADDING.dp)
            .size(ACHIEVEMENT_IMAGE_SIZE.dp)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = rememberRipple(),
                onClick = onClick
            ),
        contentScale = ContentScale.Crop
    )
}
