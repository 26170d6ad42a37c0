package com.aldatix.managers

import android.graphics.Bitmap
import android.widget.ImageView
import com.android.volley.toolbox.ImageRequest
import com.aldatix.customer.AltayBerlin.R

/**
 * Loads an image from the server into a view; without an address the view shows the placeholder.
 */
object ImageLoader {

    fun load(view: ImageView?, url: String?) {
        view ?: return
        view.tag = url
        view.setImageResource(R.color.placeholder)
        if (url.isNullOrEmpty()) return
        val request = ImageRequest(
            ApiManager.urlFor(url),
            { bitmap -> if (view.tag == url) view.setImageBitmap(bitmap) },
            0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888,
            null
        )
        ApiManager.getQueue().add(request)
    }

    fun loadImage(view: ImageView?, url: String?) = load(view, url)
}
