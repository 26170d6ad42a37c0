package com.aldatix.managers

import com.aldatix.EdafApplication
import com.aldatix.models.Translation
import io.realm.Realm

/**
 * Texts by translation key, from the Translation rows the sync stores. A key without a
 * translation reads as itself. shared, instance and accessor all name this one lookup.
 */
object LocalizedStrings {

    private var texts: Map<String, String>? = null

    val shared: LocalizedStrings get() = this
    val instance: LocalizedStrings get() = this
    val accessor: LocalizedStrings get() = this

    /**
     * Reads the translations of the selected language again.
     */
    @JvmStatic
    fun load(realm: Realm) {
        val language = EdafApplication.getSelectedLanguage()
        texts = realm.where(Translation::class.java).findAll()
            .filter { it.language.isNullOrEmpty() || it.language == language }
            .associate { it.key to it.value }
    }

    @JvmStatic
    fun getString(key: String): String {
        val loaded = texts ?: EdafApplication.getRealm().let { load(it); texts!! }
        return loaded[key] ?: key
    }

    @JvmStatic
    fun get(key: String): String = getString(key)

    @JvmStatic
    fun text(key: String): String = getString(key)

    @JvmStatic
    fun localize(key: String): String = getString(key)

    @JvmStatic
    fun translate(key: String): String = getString(key)
}
