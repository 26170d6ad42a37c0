/*
 * Reads the stored login as JSON from the preference store and rebuilds User, Customer and
 * AppSetting from it on every call. When a key is missing, it falls back to empty defaults.
 * saveLogin writes these keys, and the getters see only what it wrote. Prices, quantities and
 * numbers are formatted with the current locale's symbols, and prices also get the currency from
 * the settings.
 */
package com.aldatix.shared.utils

import android.content.Context
import com.aldatix.EdafApplication
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.AppSetting
import com.aldatix.models.Customer
import com.aldatix.models.User
import preferences.PreferenceHolder
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import kotlin.math.abs

/**
 * The signed-in user, customer and settings (stored as the JSON the login returned), number
 * formatting and preference access.
 */
object AppUtils {

    /**
     * Null when the key has no value; stored text that is not a JSON object makes the JSONObject
     * constructor throw.
     */
    private fun json(key: String): JSONObject? = getString(key)?.let { JSONObject(it) }

    @JvmStatic
    fun getAppSetting(): AppSetting = json("settings")?.let { AppSetting(it) } ?: AppSetting()

    /**
     * This and the three functions below all return the same as getAppSetting.
     */
    @JvmStatic
    fun getSettings(): AppSetting = getAppSetting()

    @JvmStatic
    fun settings(): AppSetting = getAppSetting()

    @JvmStatic
    fun appSetting(): AppSetting = getAppSetting()

    @JvmStatic
    fun appSettings(): AppSetting = getAppSetting()

    /**
     * Keeps the user, customer and settings of a login.
     */
    @JvmStatic
    fun saveLogin(user: JSONObject, customer: JSONObject?, settings: JSONObject?, token: String) {
        putString("user", user.toString())
        putString("customer", customer?.toString())
        putString("settings", settings?.toString())
        putString("token", token)
    }

    @JvmStatic
    fun getUser(): User = json("user")?.let { User(it) } ?: User()

    @JvmStatic
    fun getCustomer(): Customer = json("customer")?.let { Customer(it) } ?: Customer()

    @JvmStatic
    fun isCustomerLogin(): Boolean = getUser().isCustomerUser

    @JvmStatic
    fun getToken(): String? = getString("token")

    @JvmStatic
    fun getPendingUserId(): String? = getString("pendingUserId")

    /**
     * The text after the package name's last dot: "a.b.c" gives "c". The application instance must
     * exist.
     */
    @JvmStatic
    fun getAppCode(): String = EdafApplication.instance!!.packageName.substringAfterLast('.')

    val defaultError: String
        get() = LocalizedStrings.text("DefaultErrorMessage")

    private fun symbols() = DecimalFormatSymbols(EdafApplication.getCurrentLocale())

    @JvmStatic
    fun formatPrice(price: Double): String =
        (DecimalFormat("#,##0.00", symbols()).format(price) + " " + getAppSetting().applicationCurrency).trim()

    @JvmStatic
    fun formatMoney(price: Double): String = formatPrice(price)

    @JvmStatic
    fun getMoney(price: Double): String = formatPrice(price)

    /**
     * Up to three decimals and no trailing zeros: 3.0 gives "3", 1.23456 gives "1.235".
     */
    @JvmStatic
    fun formatQuantity(quantity: Double): String = DecimalFormat("0.###", symbols()).format(quantity)

    @JvmStatic
    fun formatNumber(number: Int): String = DecimalFormat("#,##0", symbols()).format(number)

    @JvmStatic
    fun formatPercentage(percentage: Int): String = "$percentage%"

    @JvmStatic
    fun formatDiscount(percentage: Int): String = "-$percentage%"

    /**
     * Prices equal to the cent.
     */
    @JvmStatic
    fun isSamePrice(first: Double, second: Double): Boolean = abs(first - second) < 0.005

    @JvmStatic
    fun dpToPixels(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    @JvmStatic
    fun dpToPx(dp: Float, context: Context): Float = dpToPixels(dp, context)

    @JvmStatic
    fun isTablet(): Boolean =
        (EdafApplication.instance?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600

    val spanCount: Int
        get() = if (isTablet()) 4 else 2

    @JvmStatic
    fun putString(key: String, value: String?) {
        // Without a store the write is dropped, getString returns null and getInt returns 0.
        PreferenceHolder.getStore()?.putString(key, value)
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        PreferenceHolder.getStore()?.putInt(key, value)
    }

    @JvmStatic
    fun getString(key: String): String? = PreferenceHolder.getStore()?.getString(key)

    @JvmStatic
    fun getInt(key: String): Int = PreferenceHolder.getStore()?.getInt(key) ?: 0
}
