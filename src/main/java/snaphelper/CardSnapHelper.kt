package snaphelper

import android.content.Context
import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Lets a horizontal card list come to rest on a whole card.
 */
class CardSnapHelper(val context: Context) : LinearSnapHelper()
