/*
 * Builds the splash, rebuilds the activity it starts next from that same intent, and lets the main
 * looper run. It then draws the window's decor view into a bitmap and saves it as PNG.
 */
package com.fendalio.libtravel

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.fendalio.libtravel.activity.comman.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File

/**
 * The README's start command (not part of the test run): starts the stand-in server, launches SplashActivity as the
 * launcher would, follows it to its first screen and writes target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchApp {

    @Test
    fun start() {
        StubServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().get()
        // Twenty idle rounds with 50 ms of real sleep each give server replies, which arrive on
        // the main looper, about a second to be handled.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val root = screen.window.decorView
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers set.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screenshots/start.png")
        out.parentFile!!.mkdirs()
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("First screen: ${screenClass.simpleName}; picture: ${out.absolutePath}")
    }
}
