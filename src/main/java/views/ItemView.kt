/*
 * Inflates the item row layout into itself as a vertically centred full-width row; bind fills the
 * name and number and hooks up the row and end-icon clicks.
 */
package views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.models.Item

/**
 * A list row of an item: its image, name and number, and an end icon.
 */
class ItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * This block must stay above the view fields: Kotlin runs initializers in declaration order,
     * and findViewById finds the views only after the inflate.
     */
    init {
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.view_item, this, true)
    }

    val imgItemImage: AppCompatImageView = findViewById(R.id.imgItemImage)
    val tvName: TextView = findViewById(R.id.tvName)
    val tvItemNo: TextView = findViewById(R.id.tvItemNo)
    val imgEndIcon: AppCompatImageView = findViewById(R.id.imgEndIcon)

    /**
     * bind sets no image; imgItemImage is left to the caller through its public field.
     */
    fun bind(item: Item, onClick: () -> Unit, onEndIconClick: () -> Unit) {
        tvName.text = item.name
        tvItemNo.text = item.no
        setOnClickListener { onClick() }
        imgEndIcon.setOnClickListener { onEndIconClick() }
    }
}
