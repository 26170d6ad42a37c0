package com.aldatix.shared.utils

import com.aldatix.EdafApplication
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Date texts of the warehouse screens.
 */
object WHFormatter {
    /**
     * Empty for no date.
     */
    fun dateToString(date: Date?, pattern: String): String =
        date?.let { SimpleDateFormat(pattern, EdafApplication.getCurrentLocale()).format(it) } ?: ""
}
