/*
 * A vertical RecyclerView that shows an item's unit rows. It draws nothing until setup attaches an
 * adapter built from the item, its units, a logo view, a Realm and a selection callback.
 */
package com.aldatix.shared.views.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.models.Item
import com.aldatix.models.UnitOfMeasure
import io.realm.Realm

/**
 * The rows of an item's units, each with its own basket buttons.
 */
class UomListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    init {
        layoutManager = LinearLayoutManager(context)
        // With nested scrolling off, an enclosing scroll view moves the whole page instead of this
        // list scrolling on its own.
        isNestedScrollingEnabled = false
    }

    fun setup(item: Item, units: ArrayList<UnitOfMeasure>, imgLogo: ImageView, realm: Realm, onSelect: (UnitOfMeasure) -> Unit) {
        // Each call replaces any earlier adapter, so calling setup again rebuilds every row.
        adapter = UnitOfMeasureAdapter(context, item, units, imgLogo, realm, onSelect)
    }
}
