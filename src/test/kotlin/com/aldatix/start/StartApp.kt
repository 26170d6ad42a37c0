/*
 * Runs the app from login through sync to the main screen against an ApiServer started in-process.
 * The server URL is stored before any activity is built. Robolectric only records activity starts,
 * so each step builds the next activity from the intent the previous screen recorded. Sync's
 * result is then passed back to login, which starts main. Nothing is asserted: the output is the
 * printed texts and any PNG files.
 */
package com.aldatix.start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.main.activity.MainActivity
import com.aldatix.main.activity.SyncActivity
import com.aldatix.shared.utils.AppUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.time.Duration

/**
 * The start example (README): the server stand-in on this machine, then the app from its launcher
 * as a user runs it. Prints each screen's visible texts and, with native graphics, saves a PNG.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Polls while draining the main looper and sleeps 10 ms between rounds, so work on other
     * threads can finish; after 30 s it stops quietly without failing.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun texts(view: View): List<String> = when {
        // A hidden view and its whole subtree contribute nothing, and blank texts are dropped.
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, activity: Activity) {
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== $name: " + texts(root).joinToString(" | "))
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            // createBitmap rejects a zero width or height, so a root that was never laid out still
            // gets a 1×1 bitmap.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target/start-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun start() {
        val server = ApiServer.start()
        // Set before the login activity is built, so the app talks to this server.
        AppUtils.putString("serverUrl", server.url)
        val login = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        show("login", login)
        login.findViewById<TextView>(R.id.etUserName).text = "demo"
        login.findViewById<TextView>(R.id.etPassword).text = "demo123"
        login.findViewById<View>(R.id.btnLogin).performClick()

        // A successful login starts the next screen for a result; this waits until that start has
        // been recorded.
        idleUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val started = shadowOf(login).nextStartedActivityForResult
        val sync = Robolectric.buildActivity(SyncActivity::class.java, started.intent).setup().get()
        idleUntil { shadowOf(sync).resultCode == Activity.RESULT_OK }
        // Runs messages posted with delays of up to 3 s, so the sync screen has settled before it
        // is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        show("sync", sync)
        // Handing sync's result to login makes login start MainActivity, which is read next.
        shadowOf(login).receiveResult(started.intent, shadowOf(sync).resultCode, null)

        val mainIntent = shadowOf(login).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
        show("main", main)
        server.stop()
    }
}
