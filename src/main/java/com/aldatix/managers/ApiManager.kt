package com.aldatix.managers

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.NoCache
import com.aldatix.EdafApplication
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.shared.utils.AppUtils
import org.json.JSONObject

/**
 * Talks to the company's API server. Its address is the "serverUrl" preference, or the default
 * from the resources; every request carries the stored token, when there is one.
 */
object ApiManager {

    private var queue: RequestQueue? = null
    private var queueOwner: EdafApplication? = null

    /**
     * One queue for the running application.
     */
    fun getQueue(): RequestQueue {
        val application = EdafApplication.instance!!
        if (queueOwner !== application) {
            queue?.stop()
            queue = RequestQueue(NoCache(), BasicNetwork(HurlStack())).apply { start() }
            queueOwner = application
        }
        return queue!!
    }

    fun getBaseUrl(): String {
        val url = AppUtils.getString("serverUrl") ?: EdafApplication.instance!!.getString(R.string.server_url)
        return if (url.endsWith("/")) url else "$url/"
    }

    /**
     * A path relative to the server, or a full address as it is.
     */
    fun urlFor(path: String): String = if (path.startsWith("http")) path else getBaseUrl() + path

    fun get(path: String, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) =
        send(Request.Method.GET, path, null, listener, errorListener)

    fun post(path: String, body: JSONObject, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) =
        send(Request.Method.POST, path, body, listener, errorListener)

    private fun send(
        method: Int,
        path: String,
        body: JSONObject?,
        listener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) {
        val request = object : JsonObjectRequest(method, urlFor(path), body, listener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                AppUtils.getToken()?.let { headers["Authorization"] = "Bearer $it" }
                headers["Accept-Language"] = EdafApplication.getSelectedLanguage()
                return headers
            }
        }
        getQueue().add(request)
    }
}
