package com.aldatix.base

import android.content.Intent
import androidx.fragment.app.Fragment
import com.android.volley.Response
import com.aldatix.managers.ApiRequest
import com.aldatix.managers.BasketManager
import com.aldatix.start.NewLoginActivity
import io.realm.Realm
import java.net.HttpURLConnection

/**
 * Base of the main screen's pages: the Realm, server requests, the title and basket changes.
 */
abstract class BaseFragment : Fragment() {

    val realm: Realm by lazy { Realm.getDefaultInstance() }

    val apiRequest = ApiRequest()

    val pageName: String get() = javaClass.simpleName

    var title: String = ""
        private set

    private val basketListener = { onReceivedBasketUpdated(false) }

    abstract fun getFragmentTag(): String

    abstract fun onReceivedBasketUpdated(basketUpdated: Boolean)

    abstract fun onInterceptActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * A 401 reply reopens login, as the sync does; other errors (or none) are left to the page.
     */
    val conSessionErrorListener = Response.ErrorListener { error ->
        if (error?.networkResponse?.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            val intent = Intent(requireContext(), NewLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("UNAUTHORIZED", true)
            startActivity(intent)
        }
    }

    fun setTitle(text: String) {
        title = text
        activity?.title = text
    }

    /**
     * Hands the width of the page to the block once it is laid out.
     */
    fun prepareListByTablet(block: (Float) -> Unit) {
        view?.post { view?.let { block(it.width.toFloat()) } }
    }

    override fun onResume() {
        super.onResume()
        BasketManager.addListener(basketListener)
    }

    override fun onPause() {
        super.onPause()
        BasketManager.removeListener(basketListener)
    }
}
