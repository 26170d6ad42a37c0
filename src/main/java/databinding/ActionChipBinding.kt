/*
 * Holds the action chip layout's text, plus and minus buttons and cart icon, each looked up once
 * by id when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aldatix.customer.AltayBerlin.R

class ActionChipBinding private constructor(val root: View) {
    val tvAction: AppCompatTextView = root.findViewById(R.id.tvAction)
    val btnAdd: Button = root.findViewById(R.id.btnAdd)
    val btnMinus: Button = root.findViewById(R.id.btnMinus)
    val btnShoppingCart: AppCompatImageView = root.findViewById(R.id.btnShoppingCart)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActionChipBinding {
            // The parent is passed with attach set to false, so the inflater can still build
            // layout params from it. The view is then added only when attachToParent is true; a
            // null parent just skips the add.
            val root = inflater.inflate(R.layout.action_chip, parent, false)
            if (attachToParent) parent?.addView(root)
            return ActionChipBinding(root)
        }
    }
}
