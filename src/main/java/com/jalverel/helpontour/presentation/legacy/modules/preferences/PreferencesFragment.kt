/*
 * Builds a settings screen in code rather than from XML, holding one entry that shows a fixed
 * summary text.
 */
package com.jalverel.helpontour.presentation.legacy.modules.preferences

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

class PreferencesFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        with(preferenceManager) {
            val context = context
            // The rootKey argument is ignored, so every call builds this same single-entry screen.
            this@PreferencesFragment.preferenceScreen = createPreferenceScreen(context).apply {
                addPreference(Preference(context).apply {
                    key = "PLATFORM_VERSION"
                    title = "Platform version"
                    summary = "1.35.0"
                })
            }
        }
    }
}
