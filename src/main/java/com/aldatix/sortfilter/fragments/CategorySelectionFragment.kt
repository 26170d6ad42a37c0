/*
 * Lists the categories that the params' items belong to, ordered by sortOrder. Tapping a row
 * replaces the category filter with that one id and pops back to the previous page.
 */
package com.aldatix.sortfilter.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.EdafApplication
import com.aldatix.category.CategoryAdapter
import com.aldatix.category.CategoryDetail
import com.aldatix.category.CategoryLayoutType
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.managers.ApiRequest
import com.aldatix.models.Category

/**
 * The categories the item set's items are in, with their counts under the chosen brands; choosing
 * one makes it the category filter.
 */
class CategorySelectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val params = delegate()
        showTitle(requireArguments().getString("title").orEmpty())
        val realm = EdafApplication.getRealm()
        // An item counts under its sub-category when it has one, and under its category when the
        // sub-category is null or empty. For example, items (c1, s1) and (c1, null) give the ids
        // [s1, c1].
        val ids = params.items(realm).map { if (it.subCategoryId.isNullOrEmpty()) it.categoryId else it.subCategoryId }.distinct()
        // Ids that match no stored Category get no row. findAll keeps the query's sortOrder order
        // rather than the order of ids.
        val categories = realm.where(Category::class.java).`in`("id", ids.toTypedArray()).sort("sortOrder").findAll()
            .mapTo(ArrayList()) { CategoryDetail(it, CategoryLayoutType.CategoryList) }
        // Clearing the list before adding keeps exactly one category id chosen. The same callback
        // is passed to the adapter twice below.
        val choose: (Category) -> Unit = { category ->
            params.filters.categoryIds.run { clear(); add(category.id) }
            findNavController().popBackStack()
        }
        return RecyclerView(requireContext()).apply {
            // A view id lets Android save and restore the list's scroll state when the view is
            // recreated.
            id = R.id.recyclerView
            layoutManager = LinearLayoutManager(context)
            adapter = CategoryAdapter(categories, realm, context, false, ApiRequest(), null, true, params, choose, choose, { _, _ -> }, {})
        }
    }
}
