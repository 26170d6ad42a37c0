/*
 * Reads headerNo from the arguments, titles the screen with that header's name and lists its lines
 * in lineNo order through PreOrderCampaignLinesAdapter. Tapping a line opens the item detail for
 * the line's item and unit. When the basket changes, every row is redrawn.
 */
package com.aldatix.preordercampaigns.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldatix.base.BaseFragment
import com.aldatix.managers.presentItemDetailScreenFromPreOrderCampaignLinesFragment
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.preordercampaigns.adapter.PreOrderCampaignLinesAdapter
import databinding.FragmentItemsBinding

/**
 * The lines of one pre-order campaign (argument headerNo), each put in the basket under its line.
 */
class PreOrderCampaignLinesFragment : BaseFragment() {

    /**
     * Set in onCreateView; onReceivedBasketUpdated depends on it being set first.
     */
    private lateinit var adapter: PreOrderCampaignLinesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentItemsBinding.inflate(inflater, container)
        val headerNo = arguments?.getString("headerNo").orEmpty()
        setTitle(realm.where(PreOrderCampaignHeader::class.java).equalTo("no", headerNo).findFirst()?.name.orEmpty())
        // The query results are copied into a plain ArrayList before they reach the adapter.
        val lines = ArrayList(realm.where(PreOrderCampaignLine::class.java).equalTo("headerNo", headerNo).sort("lineNo").findAll())
        adapter = PreOrderCampaignLinesAdapter(lines, realm, requireActivity(), resources.displayMetrics.widthPixels) {
            presentItemDetailScreenFromPreOrderCampaignLinesFragment(this, it.itemId, it.unitOfMeasureCode)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.adapter = adapter
        return binding.root
    }

    override fun getFragmentTag(): String = "PreOrderCampaignLinesFragment"

    @SuppressLint("NotifyDataSetChanged")
    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {
        // Every row is redrawn, whatever basketUpdated says, so each shows the basket state after
        // the change.
        adapter.notifyDataSetChanged()
    }

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
