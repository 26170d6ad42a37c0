/*
 * Robolectric tests for what FirebaseNotificationService does with a push message, depending on
 * what is on screen. With MainActivity in front, the body shows as a toast and no notification is
 * posted. With no activity built, one notification is posted, and its tap intent opens
 * NewLoginActivity, which shows the body in a dialog. A data-only message causes neither. Every
 * case goes through deliver, which drains the main looper before the checks run.
 */
package com.aldatix.pushnotification

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import com.aldatix.TestSupport
import com.aldatix.main.activity.MainActivity
import com.aldatix.start.NewLoginActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FirebaseNotificationServiceTest {

    private fun deliver(bundle: Bundle) {
        val service = Robolectric.buildService(FirebaseNotificationService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(bundle))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Setting gcm.n.e to 1 marks the bundle as a notification message, so RemoteMessage exposes a
     * notification whose body is gcm.n.body.
     */
    private fun notification(body: String) = Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.body", body) }

    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Test
    fun theActivityInFrontShowsTheMessage() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        deliver(notification("Delivery tomorrow"))

        assertEquals("Delivery tomorrow", ShadowToast.getTextOfLatestToast())
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun withoutAnActivityATappedNotificationOpensLoginWithTheMessage() {
        deliver(notification("Delivery tomorrow"))

        // single() also fails unless exactly one notification was posted; the shadow hands back
        // the Intent that its PendingIntent wraps.
        val intent = shadowOf(notifications.single().contentIntent).savedIntent
        assertEquals(NewLoginActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(NewLoginActivity::class.java, intent).setup()
        assertEquals("Delivery tomorrow", TestSupport.latestDialogMessage())
    }

    @Test
    fun aDataOnlyMessageDoesNothing() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        deliver(Bundle().apply { putString("orderNo", "SO-1") })

        assertNull(ShadowToast.getTextOfLatestToast())
        assertTrue(notifications.isEmpty())
    }
}
