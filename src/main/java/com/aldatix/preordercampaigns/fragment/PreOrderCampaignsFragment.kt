/*
 * Lists the pre-order campaign headers in ascending sortOrder as full-width cards, leaving out
 * those with no lines. Tapping a card opens the lines screen for that header's no.
 */
package com.aldatix.preordercampaigns.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.aldatix.base.BaseFragment
import com.aldatix.managers.LocalizedStrings
import com.aldatix.managers.presentPreOrderCampaignLinesScreenFromPreOrderCampaignsFragment
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.preordercampaigns.adapter.PreOrderCampaignHeaderAdapter
import databinding.FragmentItemsBinding
import io.realm.Sort

/**
 * The pre-order campaigns that have lines, in their sort order.
 */
class PreOrderCampaignsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentItemsBinding.inflate(inflater, container)
        setTitle(LocalizedStrings.getString("PreOrderCampaigns"))
        // filter runs after findAll, so headers is a plain list fixed when the view is built. A
        // header that later gains or loses lines is not reflected until the view is built again.
        val headers = realm.where(PreOrderCampaignHeader::class.java).sort("sortOrder", Sort.ASCENDING).findAll()
            .filter { it.preOrderCampaignLineSize > 0 }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // Layout mode 0 lets each card fill the width.
        binding.recyclerView.adapter = PreOrderCampaignHeaderAdapter(requireContext(), realm, headers, 0) {
            presentPreOrderCampaignLinesScreenFromPreOrderCampaignsFragment(this, it)
        }
        return binding.root
    }

    override fun getFragmentTag(): String = "PreOrderCampaignsFragment"

    /**
     * Basket updates are ignored on this screen.
     */
    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {}

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
