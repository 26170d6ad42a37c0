package analytics

import android.util.Log

/**
 * Writes the app's usage events to the log.
 */
object AnalyticsLogger {
    fun logEvent(event: String, page: String?) {
        Log.i("Analytics", "$event on $page")
    }
}
