/*
 * Wraps the private preference file in Store, whose writes each go through apply one key at a
 * time; getStore builds a fresh Store on each call.
 */
package preferences

import android.content.Context
import android.content.SharedPreferences
import com.aldatix.EdafApplication

/**
 * The app's one preference file.
 */
object PreferenceHolder {

    class Store(private val preferences: SharedPreferences) {
        fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
        fun putInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()
        /**
         * Doubles are kept as their raw bits in a long because the preferences have no double
         * type, so a value such as 1.5 round-trips exactly.
         */
        fun putDouble(key: String, value: Double) = preferences.edit().putLong(key, value.toRawBits()).apply()
        fun getString(key: String): String? = preferences.getString(key, null)
        fun getInt(key: String, default: Int = 0): Int = preferences.getInt(key, default)
        /**
         * contains is checked first so that a missing key gives default rather than the double
         * whose bits are 0.
         */
        fun getDouble(key: String, default: Double = 0.0): Double =
            if (preferences.contains(key)) Double.fromBits(preferences.getLong(key, 0)) else default
        fun contains(key: String) = preferences.contains(key)
        fun remove(key: String) = preferences.edit().remove(key).apply()
    }

    /**
     * Null until the application has been created.
     */
    fun getStore(): Store? =
        EdafApplication.instance?.let { Store(it.getSharedPreferences("edaf_preferences", Context.MODE_PRIVATE)) }
}
