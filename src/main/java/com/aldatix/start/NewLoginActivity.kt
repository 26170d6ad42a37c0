/*
 * Shows the login form and, on tap, posts the trimmed user name and the password to Account/login.
 * A reply that passes checkResponse is stored with AppUtils.saveLogin, and then SyncActivity is
 * started for a result. Only an OK result from that sync opens MainActivity and closes this
 * screen. Intent extras can make the screen show a session-expired error or a notification message
 * when it starts.
 */
package com.aldatix.start

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.android.volley.Response
import com.aldatix.base.BaseActivity
import com.aldatix.main.activity.MainActivity
import com.aldatix.main.activity.SyncActivity
import com.aldatix.managers.ApiManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.shared.utils.AppUtils
import databinding.ActivityLoginBinding
import org.json.JSONObject

/**
 * The launcher: signs in against the server, keeps the user, customer, settings and token, then
 * syncs the catalogue.
 */
class NewLoginActivity : BaseActivity() {

    companion object {
        /**
         * Lets onActivityResult tell the sync's result apart from other results.
         */
        const val SYNC_REQUEST = 1
    }

    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnLogin.setOnClickListener { login() }
        // A missing extra reads as false, so the error appears only when the intent explicitly
        // sets it to true.
        if (intent.getBooleanExtra("UNAUTHORIZED", false)) {
            _dialogManager.showError(LocalizedStrings.text("SessionExpired"))
        }
        // Only the value 2 shows the message dialog. A missing extra reads as 0, and then nothing
        // is shown.
        if (intent.getIntExtra("openAfterNotification", 0) == 2) {
            _dialogManager.showDialog(LocalizedStrings.text("Info"), intent.getStringExtra("notificationMessage"), LocalizedStrings.text("OK"), true, false)
        }
    }

    private fun login() {
        // Only the user name is trimmed; the password is sent exactly as typed, spaces included.
        val body = JSONObject()
            .put("userName", binding.etUserName.text.toString().trim())
            .put("password", binding.etPassword.text.toString())
        // The button is disabled so a second tap can't send another request while one is running.
        // Both callbacks below enable it again.
        binding.btnLogin.isEnabled = false
        ApiManager.post("Account/login", body, Response.Listener {
            binding.btnLogin.isEnabled = true
            // If checkResponse returns false, the login ends here, with the button already enabled
            // again.
            if (checkResponse(it)) {
                val result = it.getJSONObject("responseBody")
                // The user and the token are required: getJSONObject and getString throw a
                // JSONException if either is missing. The customer and the settings are optional,
                // and optJSONObject passes null for a missing one.
                AppUtils.saveLogin(
                    result.getJSONObject("user"),
                    result.optJSONObject("customer"),
                    result.optJSONObject("settings"),
                    result.getString("token")
                )
                @Suppress("DEPRECATION")
                startActivityForResult(Intent(this, SyncActivity::class.java), SYNC_REQUEST)
            }
        }, Response.ErrorListener {
            binding.btnLogin.isEnabled = true
            // Volley routes every failure here, HTTP error statuses as well as no connection, so
            // all of them show this same message.
            _dialogManager.showError(LocalizedStrings.text("NotConnectedToInternetError"))
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed sync leaves the user on the login screen, so they can try again.
        if (requestCode == SYNC_REQUEST && resultCode == Activity.RESULT_OK) {
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the login screen from the back stack, so Back from MainActivity
            // doesn't return here.
            finish()
        }
    }

    override fun showNotification(message: String?) {
        showToastForNotificationOnActivity(message)
    }
}
