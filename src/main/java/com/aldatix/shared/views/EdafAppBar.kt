package com.aldatix.shared.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.aldatix.customer.AltayBerlin.R

/**
 * The screens' top bar: a back button inside a clickable back area (the button starts hidden), a
 * title, a search button and a divider line below.
 */
class EdafAppBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.edaf_app_bar, this, true)
    }

    val backLayout: LinearLayout = findViewById(R.id.backLayout)
    val backButton: TextView = findViewById(R.id.backButton)
    val tvTitle: TextView = findViewById(R.id.tvTitle)
    val searchButton: TextView = findViewById(R.id.searchButton)
    val layoutDivider: View = findViewById(R.id.layoutDivider)

    fun setTitle(text: String) {
        tvTitle.text = text
    }
}
