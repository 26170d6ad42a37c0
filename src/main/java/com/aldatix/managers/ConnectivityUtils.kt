/*
 * Reports whether the active network is connected; a null context or missing service reads as
 * offline.
 */
package com.aldatix.managers

import android.content.Context
import android.net.ConnectivityManager

object ConnectivityUtils {
    @Suppress("DEPRECATION")
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
