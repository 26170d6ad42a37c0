package com.aldatix.shared.utils

import com.android.volley.Response
import com.aldatix.managers.ApiManager
import com.aldatix.models.Campaign
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.UserWithoutAccount
import io.realm.Realm
import printer.DocumentPrinter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object KotlinUtils {

    private fun parseDay(text: String?): Date? =
        text?.takeIf { it.length >= 10 }?.let { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(it.substring(0, 10)) }

    /**
     * Removes the pre-order lines whose order period has not begun or is over, so they are not
     * offered. Runs inside a write transaction.
     */
    fun checkCampaignLineAccordingOrderDate(realm: Realm) {
        val today = parseDay(SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date()))!!
        for (line in realm.where(PreOrderCampaignLine::class.java).findAll()) {
            val start = parseDay(line.orderDateStart)
            val end = parseDay(line.orderDateEnd)
            if ((start != null && today.before(start)) || (end != null && today.after(end))) {
                realm.where(PreOrderCampaignHeader::class.java).equalTo("no", line.headerNo).findFirst()?.lines?.remove(line)
                line.deleteFromRealm()
            }
        }
    }

    /**
     * The campaigns that apply to the customer: those for everyone and the customer's own.
     */
    fun getCampaignsForCustomer(realm: Realm, customerId: String): List<Campaign> =
        realm.where(Campaign::class.java).findAll().filter { it.customerId.isNullOrEmpty() || it.customerId == customerId }

    /**
     * Asks the server for the documents waiting to be printed and hands each to the printer.
     */
    fun fetchDocumentListToPrint() {
        ApiManager.get("documents/toPrint", Response.Listener { response ->
            val documents = response.optJSONArray("responseBody") ?: return@Listener
            for (i in 0 until documents.length()) {
                DocumentPrinter.print(documents.getJSONObject(i))
            }
        }, Response.ErrorListener { it.printStackTrace() })
    }

    /**
     * Makes the user chosen on a multi-user account the active one, forgets the choice, then
     * continues.
     */
    fun runAfterSync(realm: Realm, userId: String, then: () -> Unit) {
        if (realm.where(UserWithoutAccount::class.java).equalTo("id", userId).findFirst() != null) {
            AppUtils.putString("activeUserId", userId)
        }
        AppUtils.putString("pendingUserId", null)
        then()
    }
}
