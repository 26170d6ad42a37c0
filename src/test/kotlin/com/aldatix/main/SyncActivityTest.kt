/*
 * Checks the sync run at login and by SyncActivity against the test server held in the rule. The
 * results are read from Realm, the stored user and the list of printed documents. The first test
 * checks what a full login sync stores. The second checks that a later sync asks only for changes
 * since the stored completed date. The last two check how the screen reacts to an unauthorized
 * reply, a failing step and a server that does not answer. The server's recorded requests, touch
 * calls and outOfService setting shape what the activity sees. Tests wait with waitUntil where the
 * sync's effects arrive after the call has returned.
 */
package com.aldatix.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.aldatix.TestSupport
import com.aldatix.TestSupport.realm
import com.aldatix.TestSupport.waitUntil
import com.aldatix.customer.AltayBerlin.R
import com.aldatix.main.activity.SyncActivity
import com.aldatix.managers.LocalizedStrings
import com.aldatix.models.Campaign
import com.aldatix.models.Category
import com.aldatix.models.Customer
import com.aldatix.models.Item
import com.aldatix.models.LastPrice
import com.aldatix.models.PreOrderCampaignHeader
import com.aldatix.models.PreOrderCampaignLine
import com.aldatix.models.SyncStatus
import com.aldatix.shared.utils.AppUtils
import com.aldatix.start.NewLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import printer.DocumentPrinter
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SyncActivityTest {
    @get:Rule
    val serverRule = TestSupport.ServerRule()
    private val server get() = serverRule.server

    @Before
    fun setUp() {
        // Printed documents gather in a shared list, so it is emptied before each test.
        DocumentPrinter.printed.clear()
    }

    private fun syncIntent() = Intent(RuntimeEnvironment.getApplication(), SyncActivity::class.java)

    @Test
    fun loginSyncsTheCatalogue() {
        val login = TestSupport.loginAndSync()
        // Login finishes once its sync has ended.
        assertTrue(login.isFinishing)

        val juice = Item.getItemQuery(realm, "2002", false).findFirst()!!
        assertEquals("Apfelsaft klar 1 l", juice.name)
        assertTrue(juice.itemUnitOfMeasures.size > 1)
        assertNotNull(juice.objSalesunitOfMeasure)
        assertTrue(juice.itemUnitOfMeasures.any { unit -> unit.prices.any { it.type == 3 } })
        assertNull(Item.getItemQuery(realm, "1099", true).findFirst())
        // The stored search text of the item holds its name in lower case.
        assertTrue(juice.search.contains("apfelsaft"))

        assertEquals(3, realm.where(Category::class.java).equalTo("isMain", true).count())
        assertTrue(realm.where(Campaign::class.java).count() > 0)
        assertEquals(1, realm.where(Customer::class.java).count())
        assertTrue(realm.where(LastPrice::class.java).count() > 0)
        // The line whose order period is over is not offered
        assertNotNull(realm.where(PreOrderCampaignHeader::class.java).equalTo("no", "PO-001").findFirst())
        assertNull(realm.where(PreOrderCampaignLine::class.java).equalTo("headerNo", "PO-001").equalTo("lineNo", 30000).findFirst())
        assertEquals("Basket", LocalizedStrings.getString("Basket"))
        // Printing completes after the sync call returns, so the test waits for the list before
        // checking it holds exactly DOC-1001.
        waitUntil { DocumentPrinter.printed.isNotEmpty() }
        assertEquals(listOf("DOC-1001"), DocumentPrinter.printed.map { it.getString("no") })

        // The status row for the user id has a completed date and a start date of 0. The items
        // step's row carries the same completed date.
        val status = realm.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst()!!
        assertTrue(status.completedDate > 0)
        assertEquals(0L, status.startDate)
        assertEquals(status.completedDate, realm.where(SyncStatus::class.java).equalTo("syncId", "items").findFirst()!!.completedDate)

        // Another user on the same device gets his own customer and last prices
        TestSupport.loginAndSync("sonne", "sonne123")
        assertNotNull(realm.where(Customer::class.java).equalTo("id", "C20000").findFirst())
        // Of the last prices, only LP-5 belongs to the second customer.
        assertEquals(listOf("LP-5"), realm.where(LastPrice::class.java).equalTo("customerId", "C20000").findAll().map { it.id })
    }

    @Test
    fun aSecondSyncFetchesOnlyWhatChanged() {
        TestSupport.loginAndSync()
        // The completed date of the first sync is what the next sync must send back as
        // lastSyncDate.
        val completed = realm.where(SyncStatus::class.java).equalTo("syncId", AppUtils.getUser().id).findFirst()!!.completedDate
        // Requests made up to here are counted, so that only the second sync's requests are
        // checked.
        val before = server.requests.size
        // server.touch on item 1001 gives the items step a change to fetch.
        server.touch("items", "1001")

        // The animation shows, and the screen stays up for 3 s on Robolectric's clock
        val sync = Robolectric.buildActivity(SyncActivity::class.java, syncIntent()).setup().get()
        val animation = sync.findViewById<LottieAnimationView>(R.id.animationView)
        assertEquals(View.VISIBLE, animation.visibility)
        // The result code and the animation are ready before the screen closes, and it still stays
        // up until the 3 s have been idled.
        waitUntil { shadowOf(sync).resultCode == Activity.RESULT_OK && animation.composition != null }
        assertFalse(sync.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(sync.isFinishing)

        val requests = server.requests.drop(before)
        // The check and items requests both carry the stored date. Categories and customers are
        // not requested at all.
        assertTrue(requests.contains("GET Sync/check?lastSyncDate=$completed"))
        assertTrue(requests.any { it.startsWith("GET items?") && it.contains("lastSyncDate=$completed") })
        assertFalse(requests.any { it.startsWith("GET categories") || it.startsWith("GET customers") })
        assertEquals("Käse Gouda jung 400 g", Item.getItemQuery(realm, "1001", false).findFirst()!!.name)
    }

    @Test
    fun anUnauthorizedReplyReopensLogin() {
        TestSupport.loginAndSync()
        // The stored token is replaced, so the sync's next request is expected to come back
        // unauthorized.
        AppUtils.putString("token", "expired")

        val sync = Robolectric.buildActivity(SyncActivity::class.java, syncIntent()).setup().get()
        var login: Intent? = null
        waitUntil {
            // Each intent started by the activity is returned once, and the sequence ends when
            // none is left. The wait repeats until the login intent shows up.
            login = generateSequence { shadowOf(sync).nextStartedActivity }
                .firstOrNull { it.component!!.className == NewLoginActivity::class.java.name }
            login != null
        }
        // The UNAUTHORIZED extra on the intent tells the login screen why it was opened.
        assertTrue(login!!.getBooleanExtra("UNAUTHORIZED", false))
    }

    @Test
    fun aFailingStepShowsItsErrorAndConfirmingFinishes() {
        TestSupport.loginAndSync()
        // The liked items step now has a change to fetch, and its endpoint items/likes is set out
        // of service.
        server.touch("userLikedItems", "LK-1")
        server.outOfService = "items/likes"

        val sync = Robolectric.buildActivity(SyncActivity::class.java, syncIntent()).setup().get()
        waitUntil { TestSupport.latestDialogMessage() == "The service is out of order." }
        // The error dialog keeps the screen open until it is confirmed.
        assertFalse(sync.isFinishing)

        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { sync.isFinishing }

        // A server that does not answer at all
        server.stop()
        val offline = Robolectric.buildActivity(SyncActivity::class.java, syncIntent()).setup().get()
        // With no answer from the server, a general message is shown instead of the service's own
        // message.
        waitUntil { TestSupport.latestDialogMessage() == "Something went wrong. Please try again." }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { offline.isFinishing }
    }
}
