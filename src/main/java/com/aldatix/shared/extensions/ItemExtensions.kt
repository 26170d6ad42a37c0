package com.aldatix.shared.extensions

import com.aldatix.models.Item
import com.aldatix.models.Prices
import com.aldatix.models.UnitOfMeasure

/**
 * The units the item can be bought in: those with a price.
 */
fun Item.getAvailableUnitOfMeasures(): ArrayList<UnitOfMeasure> =
    ArrayList(itemUnitOfMeasures.filter { it.price != Prices.NO_PRICE })
