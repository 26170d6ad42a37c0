package com.aldatix

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.main.activity.MainActivity
import com.aldatix.main.activity.SyncActivity
import com.aldatix.managers.LocalizedStrings
import com.aldatix.shared.utils.AppUtils
import com.aldatix.start.NewLoginActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.time.Duration

/**
 * Starts the server stand-in on this machine, empties the store, and drives login and sync as a
 * user would.
 */
object TestSupport {
    val realm: Realm = Realm.getDefaultInstance()

    /**
     * The server stand-in on this machine for each test, with an empty store.
     */
    class ServerRule : ExternalResource() {
        lateinit var server: ApiServer
        override fun before() {
            server = startServer()
        }

        override fun after() = server.stop()
    }

    fun startServer(): ApiServer {
        realm.deleteAll()
        LocalizedStrings.load(realm)
        val server = ApiServer.start()
        AppUtils.putString("serverUrl", server.url)
        return server
    }

    /**
     * Runs the main looper until the condition holds (Volley answers on other threads).
     */
    fun waitUntil(timeoutMillis: Long = 15000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    fun login(userName: String, password: String): NewLoginActivity {
        val activity = Robolectric.buildActivity(NewLoginActivity::class.java).setup().get()
        activity.findViewById<TextView>(com.aldatix.customer.AltayBerlin.R.id.etUserName).text = userName
        activity.findViewById<TextView>(com.aldatix.customer.AltayBerlin.R.id.etPassword).text = password
        activity.findViewById<TextView>(com.aldatix.customer.AltayBerlin.R.id.btnLogin).performClick()
        return activity
    }

    /**
     * Runs the sync screen the login started until it has its result, then past the animation's
     * least time on screen, when it finishes.
     */
    fun runSync(intent: Intent): SyncActivity {
        val sync = Robolectric.buildActivity(SyncActivity::class.java, intent).setup().get()
        waitUntil { shadowOf(sync).resultCode == Activity.RESULT_OK }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return sync
    }

    /**
     * Logs in (as the demo customer unless told otherwise) and syncs; returns the login screen
     * after the sync's result.
     */
    fun loginAndSync(userName: String = "demo", password: String = "demo123"): NewLoginActivity {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val login = login(userName, password)
        waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val started = shadowOf(login).nextStartedActivityForResult
        val sync = runSync(started.intent)
        assertEquals(Activity.RESULT_OK, shadowOf(sync).resultCode)
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        return login
    }

    /**
     * Logs in, syncs and opens the main screen.
     */
    fun openMain(): MainActivity {
        loginAndSync()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Navigates the main screen by a route and returns the page's list, laid out in full.
     */
    fun openPage(main: MainActivity, route: String, listId: Int): RecyclerView {
        main.navHost.navController.navigate(route)
        shadowOf(Looper.getMainLooper()).idle()
        return layout(main.navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(listId))
    }

    fun layout(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        return list
    }

    fun row(list: RecyclerView, position: Int): View {
        layout(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Binds the holder that shows one row to another row, as the list does when it reuses it.
     */
    @Suppress("UNCHECKED_CAST")
    fun rebind(list: RecyclerView, from: Int, to: Int): View {
        val holder = row(list, from).let { list.getChildViewHolder(it) }
        (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, to)
        return holder.itemView
    }

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    fun latestDialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    /**
     * Types into the input dialog (the latest one by default) and confirms it.
     */
    fun enterInDialog(text: String, dialog: AlertDialog = latestDialog()) {
        fun find(view: View): EditText? = view as? EditText ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it) }
        find(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Checks an entry of the list dialog (the latest one by default) and confirms it.
     */
    fun chooseInDialog(position: Int, dialog: AlertDialog = latestDialog()) {
        dialog.listView.performItemClick(dialog.listView.getChildAt(position), position, position.toLong())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun latestDialogMessage(): String? =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString()
}
