/*
 * View binding for the section header layout: inflate attaches the inflated header to parent and
 * looks up its icon, title and show-all button once, keeping them as fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.aldatix.customer.AltayBerlin.R

class SectionHeaderBinding private constructor(val root: View) {
    val ivIcon: ImageView = root.findViewById(R.id.ivIcon)
    val tvTitle: TextView = root.findViewById(R.id.tvTitle)
    val btnShowAll: Button = root.findViewById(R.id.btnShowAll)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup) =
            SectionHeaderBinding(inflater.inflate(R.layout.section_header, parent, true))
    }
}
