/*
 * Shows one item's detail page, built from Realm queries and one server call. onCreateView loads
 * the item and sets up an adapter for each section: units, basket lines, minimum-quantity prices,
 * last prices, deposits, warehouse lots and pre-order campaigns. The selected unit in unitAdapter
 * drives the minimum-quantity list. Basket changes arrive through onReceivedBasketUpdated and
 * rebuild the basket lines. After any section changes, showFilledLists hides the titles of empty
 * sections.
 */
package com.aldatix.item.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import com.android.volley.Response
import com.aldatix.base.BaseFragment
import com.aldatix.item.activity.NewItemPriceGroupPricesActivity
import com.aldatix.item.adapter.ItemDepositAdapter
import com.aldatix.item.adapter.ItemMinimumQuantityPrices
import com.aldatix.item.adapter.LastPricesAdapter
import com.aldatix.item.adapter.PreOrderCampaignLineAdapter
import com.aldatix.item.adapter.ProductDetailPreOrderHeaderAdapter
import com.aldatix.item.adapter.SalesLineForItemAdapter
import com.aldatix.item.adapter.UnitOfMeasureAdapter
import com.aldatix.item.adapter.WarehouseLotAdapter
import com.aldatix.managers.ApiManager
import com.aldatix.managers.BasketCallback
import com.aldatix.managers.BasketManager
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.DepositReference
import com.aldatix.models.Item
import com.aldatix.models.LastPrice
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.SalesLine
import com.aldatix.models.WarehouseLot
import com.aldatix.shared.utils.AppUtils
import databinding.FragmentItemDetailBinding
import dialogs.DialogManager
import io.realm.Sort
import preferences.PreferenceHolder

/**
 * An item's units, basket lines, prices, deposits, stock lots and pre-order campaigns
 * (arguments itemId and unitOfMeasureCode; an empty unit is the item's sales unit).
 */
class ItemDetailFragment : BaseFragment() {

    /**
     * Both item and unitAdapter stay unset when the itemId argument matches no item.
     */
    private lateinit var binding: FragmentItemDetailBinding
    private lateinit var item: Item
    private lateinit var unitAdapter: UnitOfMeasureAdapter

    /**
     * The launcher is registered while the fragment is constructed, because AndroidX requires
     * registration before the fragment is created. Its result is not read; the choice comes back
     * through the preference store instead.
     */
    private val priceGroupLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { applyPriceGroupChoice() }

    /**
     * Shared by every add from a pre-order line. A failure shows its message in a dialog; success
     * does nothing here.
     */
    private val basketCallback = object : BasketCallback {
        override fun onSuccess(lineId: String?) {}
        override fun onFailure(failure: BasketManager.BasketFailure) {
            DialogManager(requireActivity()).showMessage(failure.message)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentItemDetailBinding.inflate(inflater, container)
        // With no matching item, the empty layout is returned before any adapter is set up, and
        // none of the later steps run.
        item = Item.getItemQuery(realm, arguments?.getString("itemId").orEmpty(), false).findFirst() ?: return binding.root
        setTitle(item.name)
        // An empty or missing unit argument falls back to the item's sales unit code. If the item
        // has no sales unit, the code is empty.
        val unitCode = arguments?.getString("unitOfMeasureCode").orEmpty().ifEmpty { item.salesUnitOfMeasure?.code.orEmpty() }
        // Tapping a unit selects it, which rebuilds the minimum-quantity prices for that unit.
        unitAdapter = UnitOfMeasureAdapter(realm, requireContext(), unitCode, item, ArrayList(item.itemUnitOfMeasures), null, true) { unit, _, _ ->
            selectUnit(unit.code)
        }
        binding.rvUnitOfMeasures.adapter = unitAdapter
        // Only the current customer's past prices for this item are shown, newest first.
        binding.rvLastPrices.adapter = LastPricesAdapter(
            realm.where(LastPrice::class.java).equalTo("customerId", AppUtils.getCustomer().id).equalTo("itemId", item.id).sort("date", Sort.DESCENDING).findAll()
        )
        binding.rvDeposits.adapter = ItemDepositAdapter(ArrayList(realm.where(DepositReference::class.java).equalTo("itemId", item.id).findAll()))
        // The lots list starts empty. loadLots fills it later from the server reply.
        binding.rvWarehouseLots.adapter = WarehouseLotAdapter(ArrayList())
        // Only campaign headers with at least one line for this item are kept, in sortOrder.
        val headers = realm.where(PreOrderCampaignHeader::class.java).sort("sortOrder").findAll().filter {
            linesOf(it.no).isNotEmpty()
        }
        binding.rvPreOrderHeaders.adapter = ProductDetailPreOrderHeaderAdapter(headers, item, realm, requireContext(), ::showPreOrderLines)
        binding.btnPriceGroups.setOnClickListener {
            // The stored code is removed before launching. applyPriceGroupChoice then finds a code
            // only if one was stored during this launch, and leaves the page unchanged otherwise.
            PreferenceHolder.getStore()?.remove("PRICE_GROUP_CODE")
            priceGroupLauncher.launch(Intent(requireContext(), NewItemPriceGroupPricesActivity::class.java).putExtra("ItemID", item.id))
        }
        // refreshUnitLists must follow the creation of unitAdapter, because it reads the adapter's
        // selected code.
        refreshUnitLists()
        refreshBasketLists()
        loadLots()
        return binding.root
    }

    /**
     * Returns this item's lines of one campaign header, ordered by lineNo. It is used both to
     * filter the headers and to build the line views.
     */
    private fun linesOf(headerNo: String) = realm.where(PreOrderCampaignLine::class.java)
        .equalTo("headerNo", headerNo).equalTo("itemId", item.id).sort("lineNo").findAll()

    @SuppressLint("NotifyDataSetChanged")
    private fun selectUnit(code: String) {
        unitAdapter.selectedUnitOfMeasureCode = code
        unitAdapter.notifyDataSetChanged()
        refreshUnitLists()
    }

    private fun refreshUnitLists() {
        // If the selected code matches none of the item's units, the previous minimum-quantity
        // list and title visibility are kept.
        val unit = item.itemUnitOfMeasures.firstOrNull { it.code == unitAdapter.selectedUnitOfMeasureCode } ?: return
        binding.rvMinimumQuantityPrices.adapter = ItemMinimumQuantityPrices(unit.minimumQuantityPrices.where().findAll(), unit)
        showFilledLists()
    }

    private fun refreshBasketLists() {
        // The query keeps lines that are both in the basket and for this item. Example: with
        // basket lines A for this item and B for another item, only A is listed.
        val ids = BasketManager.getSalesLines().map { it.id }.toTypedArray()
        val lines = realm.where(SalesLine::class.java).equalTo("item.id", item.id).`in`("id", ids).sort("lineNo").findAll()
        // Tapping a basket line selects the unit of measure that line uses.
        binding.rvSalesLines.adapter = SalesLineForItemAdapter(lines, realm, requireActivity()) { selectUnit(it.unitOfMeasure.code) }
        showFilledLists()
    }

    private fun loadLots() {
        // The item id is URL-encoded because it goes into the query string. Errors go to
        // conSessionErrorListener, where a 401 reopens login.
        ApiManager.get("items/lots?itemId=${Uri.encode(item.id)}", Response.Listener { response ->
            val rows = response.optJSONArray("responseBody") ?: return@Listener
            (binding.rvWarehouseLots.adapter as WarehouseLotAdapter)
                .updateLots(ArrayList((0 until rows.length()).map { WarehouseLot(rows.getJSONObject(it)) }))
            // A reply without a responseBody array returns earlier and leaves the lots list empty.
            showFilledLists()
        }, conSessionErrorListener)
    }

    private fun showFilledLists() = with(binding) {
        // Each section's title shows only while its list has rows. A list with no adapter yet
        // counts as empty.
        listOf(
            tvSalesLinesTitle to rvSalesLines, tvMinimumQuantityPricesTitle to rvMinimumQuantityPrices,
            tvLastPricesTitle to rvLastPrices, tvDepositsTitle to rvDeposits,
            tvWarehouseLotsTitle to rvWarehouseLots, tvPreOrderHeadersTitle to rvPreOrderHeaders
        ).forEach { (title, list) -> title.isVisible = (list.adapter?.itemCount ?: 0) > 0 }
    }

    private fun showPreOrderLines(headerNo: String, lineNo: Int) {
        // Adding from a line puts the entered quantity of this item into the basket. It uses the
        // line's unit, header number and line number.
        val adapter = PreOrderCampaignLineAdapter(ArrayList(linesOf(headerNo)), lineNo, headerNo, realm, item, requireActivity()) { line, quantity ->
            BasketManager.increaseItem(item, quantity, line.getUnitOfMeasure(item), null, line.headerNo, line.lineNo, basketCallback)
        }
        // Old line views are removed first, so only the chosen campaign's lines remain.
        binding.layoutPreOrderLines.removeAllViews()
        // The list adapter is used without a ListView. Each row view is created fresh, with no
        // recycled view, and added straight to the layout.
        for (position in 0 until adapter.count) {
            binding.layoutPreOrderLines.addView(adapter.getView(position, null, binding.layoutPreOrderLines))
        }
    }

    /**
     * The stored code must match one of the item's units; otherwise nothing changes. Example: a
     * unit named Box with a stored minimum of 6 gives the formatted price, then " / Box (", the
     * localized MOQ label, ": 6)".
     */
    private fun applyPriceGroupChoice() {
        val store = PreferenceHolder.getStore() ?: return
        val unit = item.itemUnitOfMeasures.firstOrNull { it.code == store.getString("PRICE_GROUP_CODE") } ?: return
        selectUnit(unit.code)
        binding.tvPriceGroupSelection.text = AppUtils.formatPrice(store.getDouble("SELECTED_UNIT_OF_MEASURE_PRICE")) + " / " + unit.name +
            " (" + LocalizedStrings.getString("MOQ") + ": " + store.getInt("MINIMUM_QUANTITY") + ")"
    }

    override fun getFragmentTag(): String = "ItemDetailFragment"

    @SuppressLint("NotifyDataSetChanged")
    override fun onReceivedBasketUpdated(basketUpdated: Boolean) {
        // The guard covers the case where no item was found, so unitAdapter was never created and
        // there is nothing to refresh.
        if (!::unitAdapter.isInitialized) return
        unitAdapter.notifyDataSetChanged()
        // The campaign headers are redrawn. Any pre-order line views already built in
        // layoutPreOrderLines are left as they were.
        binding.rvPreOrderHeaders.adapter?.notifyDataSetChanged()
        refreshBasketLists()
    }

    override fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
