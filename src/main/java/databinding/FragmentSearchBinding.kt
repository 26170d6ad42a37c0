/*
 * Holds the search screen's input field and result list, looked up once by id from the inflated
 * layout.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R

class FragmentSearchBinding private constructor(val root: View) {
    val etSearch: EditText = root.findViewById(R.id.etSearch)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        // The parent is used only for layout params; root is returned detached.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) =
            FragmentSearchBinding(inflater.inflate(R.layout.fragment_search, parent, false))
    }
}
