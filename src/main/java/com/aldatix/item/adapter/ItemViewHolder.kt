/*
 * Holds one row view of a RecyclerView list and adds nothing to the base holder.
 */
package com.aldatix.item.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
