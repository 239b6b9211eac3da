// The start command's host: Robolectric runs the app here. It starts the server stand-in, launches
// MainActivity, waits for the feed, saves a PNG of the first screen and prints where.
package com.jalverel.helpontour.host

import android.graphics.*
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.jalverel.helpontour.R
import com.jalverel.helpontour.MainActivity
import java.io.File
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val server = ServerStandIn()

    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val posts = activity.requireViewById<RecyclerView>(R.id.posts)
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (posts.adapter!!.itemCount > 0 && i > 20) break
            Thread.sleep(50)
        }
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/first-screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The first screen is saved at $file")
    }
}
