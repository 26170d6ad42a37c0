/*
 * View binding for the sort-and-filter screen layout; inflate builds it without a parent or
 * attachment, so the caller must add root itself.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.shared.views.EdafAppBar

class SortFilterMainBinding private constructor(val root: View) {
    val appBar: EdafAppBar = root.findViewById(R.id.appBar)

    companion object {
        fun inflate(inflater: LayoutInflater) = SortFilterMainBinding(inflater.inflate(R.layout.sort_filter_main, null, false))
    }
}
