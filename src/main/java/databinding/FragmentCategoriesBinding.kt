/*
 * Wraps a view that is already inflated and finds its list by id; bind inflates nothing.
 */
package databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aldatix.customer.AltayBerlin.R

class FragmentCategoriesBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)

    companion object {
        fun bind(view: View) = FragmentCategoriesBinding(view)
    }
}
