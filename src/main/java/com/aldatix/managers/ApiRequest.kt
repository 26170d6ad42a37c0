/*
 * Fetches the server's recommendation lists through ApiManager.get and turns each reply's
 * responseBody array into a list of item id strings. The three public calls differ only in the
 * path and query they build, and all of them go through itemIds, which reports a reply and an
 * error in the same callback shape. The best-seller call keeps only the ids, the refusal flag and
 * the status.
 */
package com.aldatix.managers

import com.android.volley.Response
import com.android.volley.VolleyError
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection

/**
 * The server's recommendation lists: item ids in the server's order.
 */
class ApiRequest {

    /**
     * A null array gives null ids; each element is read with getString, so ["A1","B2"] becomes
     * [A1, B2].
     */
    private fun ids(body: JSONArray?): List<String>? = body?.let { array -> (0 until array.length()).map { array.getString(it) } }

    /**
     * Calls back with the ids, whether the server said no, the reply and its status, or the error.
     */
    private fun itemIds(path: String, callback: (List<String>?, Boolean?, JSONObject?, Int?, VolleyError?) -> Unit) {
        // Both listeners call the callback, so the caller gets ids or an error through one
        // function.
        ApiManager.get(path, Response.Listener { response ->
            val success = response.optBoolean("success")
            // A missing or false "success" gives null ids with refused = true; the status is 200
            // because only replies that arrived go to this listener.
            callback(if (success) ids(response.optJSONArray("responseBody")) else null, !success, response, HttpURLConnection.HTTP_OK, null)
        }, Response.ErrorListener { error ->
            callback(null, null, null, error.networkResponse?.statusCode, error)
        })
    }

    /**
     * Page and count go into the query unchanged; an error without a network response gives a null
     * status.
     */
    fun getPopularProducts(count: Int, customerId: String, pageNumber: Int, callback: (List<String>?, Boolean?, JSONObject?, Int?, VolleyError?) -> Unit) =
        itemIds("recommendations/popular?customerId=$customerId&count=$count&pageNumber=$pageNumber", callback)

    fun getRecommendedProducts(count: Int, customerId: String, pageNumber: Int, callback: (List<String>?, Boolean?, JSONObject?, Int?, VolleyError?) -> Unit) =
        itemIds("recommendations/recommended?customerId=$customerId&count=$count&pageNumber=$pageNumber", callback)

    /**
     * Drops the raw reply and the error and passes only ids, refusal flag and status.
     */
    fun getBestSellersForCategory(count: Int, customerId: String, categoryId: String, pageNumber: Int, callback: (List<String>?, Boolean?, Int?) -> Unit) =
        itemIds("recommendations/bestsellers?categoryId=$categoryId&customerId=$customerId&count=$count&pageNumber=$pageNumber") { ids, refused, _, status, _ ->
            callback(ids, refused, status)
        }
}
