package com.aldatix.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.SyncStatus
import com.aldatix.shared.utils.KotlinUtils
import dialogs.DialogManager
import io.realm.Realm
import org.json.JSONObject

/**
 * Base of the app's screens: the Realm, one dialog manager and the shared feedback.
 */
abstract class BaseActivity : AppCompatActivity() {

    val realm: Realm by lazy { Realm.getDefaultInstance() }

    val _dialogManager: DialogManager by lazy { DialogManager(this) }

    val utils: KotlinUtils get() = KotlinUtils

    /**
     * A push message arrived while this screen is in front.
     */
    abstract fun showNotification(message: String?)

    private val notificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showNotification(intent.getStringExtra("message"))
        }
    }

    override fun onResume() {
        super.onResume()
        ContextCompat.registerReceiver(this, notificationReceiver, IntentFilter("NotificationReceived"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(notificationReceiver)
    }

    fun showToastForNotificationOnActivity(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * A short pulse of the item's image when the basket changes: it grows on add, shrinks on
     * remove.
     */
    fun basketAnimation(view: View, isRemove: Boolean) {
        val scale = if (isRemove) 0.8f else 1.2f
        view.animate().scaleX(scale).scaleY(scale).setDuration(150).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
        }.start()
    }

    /**
     * Forgets every sync date, so the next sync fetches everything.
     */
    fun resetLastSyncDate() {
        realm.executeTransaction { it.where(SyncStatus::class.java).findAll().deleteAllFromRealm() }
    }

    /**
     * True for a reply with success; otherwise shows the server's message.
     */
    open fun checkResponse(response: JSONObject?): Boolean {
        if (response?.optBoolean("success") == true) return true
        _dialogManager.showError(response?.optString("message")?.takeIf { it.isNotEmpty() } ?: LocalizedStrings.text("DefaultErrorMessage"))
        return false
    }
}
