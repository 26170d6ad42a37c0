package com.aldatix.managers

import android.view.View

/**
 * Fades views in and out.
 */
object ViewAnimator {

    /**
     * Cancellation is checked once, before the fade starts; cancelling later does not stop it.
     */
    fun show(view: View, isCancelled: () -> Boolean = { false }) {
        if (isCancelled()) return
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(200).start()
    }

    fun hide(view: View) {
        // GONE is set only after the 200 ms fade, so the view keeps its space until then.
        view.animate().alpha(0f).setDuration(200).withEndAction { view.visibility = View.GONE }.start()
    }
}
