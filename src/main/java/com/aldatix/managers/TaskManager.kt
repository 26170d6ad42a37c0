package com.aldatix.managers

import android.os.Handler
import android.os.Looper

/**
 * Runs a step and reports its failure as a message instead of throwing.
 */
object TaskManager {

    fun runOrReport(block: () -> Unit, onError: (String?) -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            onError(e.localizedMessage)
        }
    }

    /**
     * Runs the block next on the main thread.
     */
    fun launch(block: () -> Unit, onError: (String?) -> Unit) {
        Handler(Looper.getMainLooper()).post { runOrReport(block, onError) }
    }
}
