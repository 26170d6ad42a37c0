/*
 * Inflates the loading row layout with no parent and keeps only its title text view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.aldatix.customer.AltayBerlin.R

class LoadingItemBinding private constructor(val root: View) {
    val titleTextView: TextView = root.findViewById(R.id.titleTextView)

    companion object {
        // No parent is given, so the caller must attach root, and the root's layout_ attributes
        // apply only once it is attached.
        fun inflate(inflater: LayoutInflater) = LoadingItemBinding(inflater.inflate(R.layout.loading_item, null, false))
    }
}
