/*
 * Shows recently searched keys and forwards user actions to a RecentSearchListener. Tapping either
 * the key text or the history icon selects the key, while the delete icon asks for it to be
 * deleted. Both keys and listener start as null and are supplied later through setKeys and
 * setListener.
 */
package com.aldatix.item.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R

class RecentSearchAdapter : RecyclerView.Adapter<RecentSearchAdapter.RecentSearchViewHolder>() {

    interface RecentSearchListener {
        fun onKeySelected(key: String)

        fun onDeletePressed(key: String)
    }

    /**
     * A null value means no rows, because getItemCount then returns 0.
     */
    private var keys: ArrayList<String>? = null

    /**
     * While this is null, taps do nothing, because every callback goes through a safe call.
     */
    private var listener: RecentSearchListener? = null

    class RecentSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val keyText = itemView.findViewById<AppCompatTextView>(R.id.tvRecentSearch)
        val historyIcon = itemView.findViewById<AppCompatImageView>(R.id.icHistory)
        val deleteIcon = itemView.findViewById<AppCompatImageView>(R.id.btnDelete)

        fun bind(key: String) {
            keyText.text = key
        }
    }

    override fun getItemCount(): Int =
        keys?.size ?: 0

    override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
        // The row is left unbound if keys is null.
        val key = keys?.get(position) ?: return
        // Listeners are set on each bind so that recycled rows report their current key.
        holder.keyText.setOnClickListener { onTextClick(key, it) }
        holder.historyIcon.setOnClickListener { onHistoryClick(key, it) }
        holder.deleteIcon.setOnClickListener { onDeleteClick(key, it) }
        holder.bind(key)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.listitem_searched_key, parent, false)
        return RecentSearchViewHolder(view)
    }

    private fun onTextClick(
        key: String,
        view: View,
    ) {
        listener?.onKeySelected(key)
    }

    private fun onHistoryClick(
        key: String,
        view: View,
    ) {
        listener?.onKeySelected(key)
    }

    private fun onDeleteClick(
        key: String,
        view: View,
    ) {
        listener?.onDeletePressed(key)
    }

    fun setListener(value: RecentSearchListener?) {
        listener = value
    }

    /**
     * The given list is stored by reference, not copied. Later changes to it appear only after
     * another setKeys call or notify call.
     */
    fun setKeys(value: ArrayList<String>?) {
        keys = value
        // Every row is redrawn because no finer change information is available.
        notifyDataSetChanged()
    }
}
