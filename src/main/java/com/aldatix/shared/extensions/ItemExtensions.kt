package com.aldatix.shared.extensions

import com.aldatix.models.CrossReference
import com.aldatix.models.Item
import com.aldatix.models.Prices
import com.aldatix.models.UnitOfMeasure
import io.realm.Realm
import java.util.Locale

/**
 * The units the item can be bought in: those with a price.
 */
fun Item.getAvailableUnitOfMeasures(): ArrayList<UnitOfMeasure> =
    ArrayList(itemUnitOfMeasures.filter { it.price != Prices.NO_PRICE })

/**
 * Whether an item matches the search text (lower case, without diacritics) by its search fields,
 * or by a barcode (those synced after the items are not in the fields yet); null for an empty text.
 */
fun itemMatcher(realm: Realm, text: String): ((Item) -> Boolean)? {
    val key = Item.removeDiacritics(text.trim().lowercase(Locale.ROOT))
    if (key.isEmpty()) return null
    val barcodeItemIds = realm.where(CrossReference::class.java).equalTo("barcode", text.trim()).findAll().map { it.itemId }
    return { it.id in barcodeItemIds || it.searchDescriptionDiacritic.orEmpty().contains(key) }
}
