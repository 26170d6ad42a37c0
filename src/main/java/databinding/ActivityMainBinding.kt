/*
 * Inflates the main screen layout with no parent and keeps its app bar and its Today and
 * Categories buttons; the caller must set root as the content view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.shared.views.EdafAppBar

class ActivityMainBinding private constructor(val root: View) {
    /**
     * Typed as EdafAppBar, so the title and the back and search views can be reached directly.
     */
    val appBar: EdafAppBar = root.findViewById(R.id.appBar)
    val btnToday: Button = root.findViewById(R.id.btnToday)
    val btnCategories: Button = root.findViewById(R.id.btnCategories)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false))
    }
}
