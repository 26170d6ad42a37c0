/*
 * Builds a scrolling column of check boxes in code, one per distinct non-empty brand among the
 * params' items, sorted alphabetically. Ticking or clearing a box writes straight into the brand
 * filter held by the params from delegate().
 */
package com.aldatix.sortfilter.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.aldatix.EdafApplication

/**
 * A check row for each brand of the item set; several can be chosen.
 */
class BrandSelectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val params = delegate()
        showTitle(requireArguments().getString("title").orEmpty())
        // This is the filter's own list, not a copy, so the listeners below change the filter
        // directly.
        val chosen = params.filters.brands
        val rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Null and empty brands are dropped and duplicates are merged. For example, brands [B,
        // null, A, B, ""] give two rows, A then B.
        params.items(EdafApplication.getRealm()).mapNotNull { it.brand?.ifEmpty { null } }.distinct().sorted().forEach { brand ->
            rows.addView(CheckBox(requireContext()).apply {
                text = brand
                // The box state is set before the listener is attached, so the initial state adds
                // nothing to the list.
                isChecked = brand in chosen
                setOnCheckedChangeListener { _, checked -> if (checked) chosen.add(brand) else chosen.remove(brand) }
            })
        }
        return ScrollView(requireContext()).apply { addView(rows) }
    }
}
