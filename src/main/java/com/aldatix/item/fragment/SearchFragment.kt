/*
 * Searches the local items as the text changes, or lists recent search keys when itemMatcher gives
 * no matcher. Recent keys are stored as a JSON array string under RECENT_KEYS. keepKey runs when
 * the keyboard action fires, when a result is opened and when a key is picked. Both the recent-key
 * adapter and the results adapter are kept; search swaps them into the one RecyclerView.
 */
package com.aldatix.item.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldatix.base.BaseFragment
import com.aldatix.item.adapter.ItemListAdapter
import com.aldatix.item.adapter.RecentSearchAdapter
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.presentItemDetailScreenFromSearchFragment
import com.aldatix.models.Item
import com.aldatix.shared.extensions.itemMatcher
import com.aldatix.shared.utils.AppUtils
import databinding.FragmentSearchBinding
import org.json.JSONArray

/**
 * Searches the items; without a query it lists the recent search keys.
 */
class SearchFragment : BaseFragment(), RecentSearchAdapter.RecentSearchListener {

    private lateinit var binding: FragmentSearchBinding
    private val recentAdapter = RecentSearchAdapter()
    private val results = ArrayList<Item>()
    /**
     * binding is read only when a result is tapped, after onCreateView has set it.
     */
    private val resultsAdapter = ItemListAdapter(results) {
        keepKey(binding.etSearch.text.toString())
        presentItemDetailScreenFromSearchFragment(it.id)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSearchBinding.inflate(inflater, container)
        setTitle(LocalizedStrings.getString("Search"))
        binding.etSearch.hint = LocalizedStrings.getString("Search")
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recentAdapter.setListener(this)
        recentAdapter.setKeys(recentKeys())
        binding.etSearch.doAfterTextChanged { search(it.toString()) }
        // Returning true consumes the keyboard action once the key is stored.
        binding.etSearch.setOnEditorActionListener { view, _, _ -> keepKey(view.text.toString()); true }
        // An initial search on empty text gives the list its first adapter.
        search("")
        return binding.root
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun search(text: String) {
        val matches = itemMatcher(realm, text)
        results.clear()
        // All items are sorted by name and then filtered, so the results keep name order.
        if (matches != null) results.addAll(Item.getItemsQuery(realm, false).sort("name").findAll().filter(matches))
        resultsAdapter.notifyDataSetChanged()
        // The recent-key adapter is shown whenever there is no matcher; otherwise the results
        // adapter is shown.
        binding.recyclerView.adapter = if (matches == null) recentAdapter else resultsAdapter
    }

    /**
     * Most recent first, without duplicates.
     */
    private fun recentKeys(): ArrayList<String> {
        // When nothing is stored yet, the text "[]" gives an empty list.
        val json = JSONArray(AppUtils.getString(RECENT_KEYS) ?: "[]")
        return ArrayList((0 until json.length()).map { json.getString(it) })
    }

    private fun saveKeys(keys: List<String>) {
        AppUtils.putString(RECENT_KEYS, JSONArray(keys).toString())
        // The adapter gets a copy, so later changes to the saved list do not reach it.
        recentAdapter.setKeys(ArrayList(keys))
    }

    private fun keepKey(text: String) {
        val key = text.trim()
        // The trimmed key moves to the front, copies that differ only in case are dropped, and the
        // list is capped at 10. Example: ["milk", "Bread"] plus "bread" gives ["bread", "milk"].
        // Blank text is not stored.
        if (key.isNotEmpty()) saveKeys((listOf(key) + recentKeys().filter { !it.equals(key, true) }).take(MAX_KEYS))
    }

    override fun onKeySelected(key: String) {
        // Setting the text also fires doAfterTextChanged, which runs the search for the key.
        binding.etSearch.setText(key)
        keepKey(key)
    }

    /**
     * Removes the first stored key equal to key, with case counted.
     */
    override fun onDeletePressed(key: String) = saveKeys(recentKeys() - key)

    override fun getFragmentTag(): String = "SearchFragment"

    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {}

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private companion object {
        const val RECENT_KEYS = "recentSearchKeys"
        const val MAX_KEYS = 10
    }
}
