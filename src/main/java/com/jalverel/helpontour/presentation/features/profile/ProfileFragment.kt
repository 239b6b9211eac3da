/*
 * Shows the profile's achievement cards in a scrolling Compose column, and an alert with the name
 * of any achievement that is tapped. The cards come from the app configuration when the fragment
 * is created. Each view creation then fetches achievements once and writes the result into every
 * card. Replacing the items state makes Compose redraw.
 */
package com.jalverel.helpontour.presentation.features.profile

import android.os.Bundle
import android.view.*
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jalverel.helpontour.App
import com.jalverel.helpontour.R
import com.jalverel.helpontour.domain.achievement.Achievement
import com.jalverel.helpontour.presentation.legacy.modules.Profile.toAchievementsItemUIModel
import kotlinx.coroutines.launch

class ProfileFragment : Fragment() {
    /**
     * Only profile items that map to an achievements card are kept; mapNotNull drops the rest.
     */
    private var items by mutableStateOf(App.configuration.profileItems.mapNotNull { it.toAchievementsItemUIModel() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        ComposeView(requireContext()).apply {
            setContent {
                // The tapped achievement lives only in composition. Null means no dialog is shown.
                var tapped by remember { mutableStateOf<Achievement?>(null) }
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    items.forEach { AchievementsComposable(it) { achievement -> tapped = achievement } }
                }
                tapped?.let {
                    AlertDialog(
                        onDismissRequest = { tapped = null },
                        text = { Text(it.name) },
                        confirmButton = { TextButton({ tapped = null }) { Text("OK") } }
                    )
                }
            }
            loadAchievements()
        }

    private fun loadAchievements() {
        // Every card shows loading and loses any old error before the request starts.
        items = items.map { it.copy(loading = true, error = null) }
        lifecycleScope.launch {
            val result = runCatching { App.userRepository.api.getAchievements() }
            // On failure, each card keeps its previous achievements and shows the same error text.
            // On success, every card gets the same list.
            val error = result.exceptionOrNull()?.let { getString(R.string.achievements_error) }
            items = items.map { it.copy(loading = false, achievements = result.getOrDefault(it.achievements), error = error) }
        }
    }
}
