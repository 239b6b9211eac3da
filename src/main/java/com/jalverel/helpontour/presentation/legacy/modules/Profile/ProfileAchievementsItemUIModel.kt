/*
 * Turns a configured profile item into the achievements card model, and holds that card's loading
 * state. Only the style and title come from configuration. The achievements, error and loading
 * fields start empty and are filled in by whoever fetches the achievements.
 */
package com.jalverel.helpontour.presentation.legacy.modules.Profile

import androidx.compose.ui.graphics.Color
import com.jalverel.helpontour.core.extensions.hexToColor
import com.jalverel.helpontour.data.configuration.models.ProfileItem
import com.jalverel.helpontour.domain.achievement.Achievement
import com.jalverel.helpontour.presentation.components.text.*

data class ProfileAchievementsItemUIModel(
    val achievementsConfigUI: AchievementsConfigUI,
    val achievements: List<Achievement> = emptyList(),
    val error: String? = null,
    val loading: Boolean = false,
)

class AchievementsConfigUI(
    val titleConfigUI: TitleConfigUI,
    val backgroundColor: Color,
    val errorLabelParamsUI: LabelParamsUI,
    val progressColor: Color,
)

class TitleConfigUI(val text: String, val labelParamsUI: LabelParamsUI)

/** The achievements card of an ACHIEVEMENTS item; null for other items and for one without a style. */
fun ProfileItem.toAchievementsItemUIModel(): ProfileAchievementsItemUIModel? {
    // Non-achievement items and items without an achievements style give null, so callers using
    // mapNotNull simply skip them.
    if (type != ProfileItem.ItemType.ACHIEVEMENTS) return null
    val style = getStyle<ProfileItem.AchievementsStyle>() ?: return null
    val title = style.title.toUI()
    return ProfileAchievementsItemUIModel(
        AchievementsConfigUI(
            titleConfigUI = TitleConfigUI(achievementsParams?.title.orEmpty(), title),
            backgroundColor = Color(style.backgroundColor.hexToColor()),
            errorLabelParamsUI = style.error.toUI(),
            progressColor = title.color,
        )
    )
}
