/*
 * Holds the items screen's search field, its result list and the button that opens sorting and
 * filtering, found by id once.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R

class FragmentItemsBinding private constructor(val root: View) {
    val etSearch: EditText = root.findViewById(R.id.etSearch)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val btnSortFilter: Button = root.findViewById(R.id.btnSortFilter)

    companion object {
        // Inflated without attaching, as onCreateView expects, since the fragment system adds the
        // view itself.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentItemsBinding(inflater.inflate(R.layout.fragment_items, parent, false))
    }
}
