package snap

import android.content.Context
import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Lets the categories page's best-seller row come to rest on a whole card.
 */
class BestsellersSnapHelper(val context: Context) : LinearSnapHelper()
