/*
 * Hosts every screen in one FrameLayout and swaps fragments inside it. On a fresh start it shows
 * the Updates screen and starts loading the signed-in user in the background. Menu items and
 * open() replace the container's content and push the change onto the back stack, so Back returns
 * to the previous screen.
 */
package com.jalverel.helpontour

import android.os.Bundle
import android.view.*
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.jalverel.helpontour.presentation.features.profile.ProfileFragment
import com.jalverel.helpontour.presentation.legacy.modules.Updates.UpdatesFragment
import com.jalverel.helpontour.presentation.legacy.modules.communityBoard.chat.ChatFragment
import com.jalverel.helpontour.presentation.legacy.modules.preferences.PreferencesFragment
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is built in code, and its id must be R.id.container because every fragment
        // transaction here targets that id.
        setContentView(FrameLayout(this).apply { id = R.id.container })
        // runCatching swallows any failure. On error App.userRepository.user stays null, and
        // IsOwnUserUseCase then treats no comment as the user's own.
        lifecycleScope.launch { runCatching { App.userRepository.load() } }
        // After recreation the fragment manager restores its fragments itself. Adding again would
        // stack a second UpdatesFragment.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, UpdatesFragment()).commit()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        open(
            when (item.itemId) {
                R.id.community -> ChatFragment()
                R.id.profile -> ProfileFragment()
                R.id.settings -> PreferencesFragment()
                else -> return super.onOptionsItemSelected(item)
            }
        )
        return true
    }

    fun open(screen: Fragment) {
        // Because of addToBackStack, pressing Back pops this replacement and restores the previous
        // fragment.
        supportFragmentManager.beginTransaction().replace(R.id.container, screen).addToBackStack(null).commit()
    }
}
