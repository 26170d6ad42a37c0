/*
 * Tracks whether the app is in the foreground by counting started activities through its own
 * lifecycle callbacks. It also stores itself in a static instance for code that has no Context.
 * The companion gives static access to the default Realm and to the language and locale in use.
 * AppState is RUNNING while the count of started activities is above zero.
 */
package com.aldatix

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.aldatix.shared.utils.AppUtils
import io.realm.Realm
import java.util.Locale

class EdafApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * RUNNING while at least one of the app's activities is started.
     */
    var appState: AppState = AppState.BACKGROUND
        private set
    /**
     * Rises on each onActivityStarted and falls on each onActivityStopped.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // The instance stays null until the Application's onCreate has run.
        instance = this
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        appState = AppState.RUNNING
    }

    override fun onActivityStopped(activity: Activity) {
        // A test of at most zero, rather than exactly zero, also covers a count that has dropped
        // below zero.
        startedActivities--
        if (startedActivities <= 0) appState = AppState.BACKGROUND
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        @JvmStatic
        var instance: EdafApplication? = null
            private set

        /**
         * Each call returns the default Realm instance.
         */
        @JvmStatic
        fun getRealm(): Realm = Realm.getDefaultInstance()

        /**
         * The language chosen at login, or the device language.
         */
        @JvmStatic
        fun getSelectedLanguage(): String = AppUtils.getString("language") ?: Locale.getDefault().language

        /**
         * For example, the language "de" gives Locale("de"), with no country part.
         */
        @JvmStatic
        fun getCurrentLocale(): Locale = Locale(getSelectedLanguage())
    }
}
