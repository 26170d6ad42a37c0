/*
 * Inflates the sync screen layout with no parent and holds its Lottie animation, a touch area, and
 * the loading container with its percent text and linear progress indicator.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.aldatix.customer.AltayBerlin.R
import com.google.android.material.progressindicator.LinearProgressIndicator

/**
 * Each lookup is assigned to a non-null type, so if the layout lacks any of these ids, Kotlin's
 * null check throws while the binding is being built.
 */
class ActivitySyncBinding private constructor(val root: View) {
    val animationView: LottieAnimationView = root.findViewById(R.id.animationView)
    val touchArea: View = root.findViewById(R.id.touchArea)
    val loadingContainer: LinearLayout = root.findViewById(R.id.loadingContainer)
    val percentText: TextView = root.findViewById(R.id.percentText)
    val progressBar: LinearProgressIndicator = root.findViewById(R.id.progressBar)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivitySyncBinding(inflater.inflate(R.layout.activity_sync, null, false))
    }
}
