/*
 * Receives Firebase Cloud Messaging pushes and passes each notification body either to a broadcast
 * inside the app or to a system notification. onMessageReceived reads the body and checks the
 * application's AppState. When the state is RUNNING it sends a broadcast; otherwise
 * showNotification posts a notification whose tap opens NewLoginActivity with the message in its
 * extras. onNewToken only logs.
 */
package com.aldatix.pushnotification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.aldatix.AppState
import com.aldatix.EdafApplication
import com.aldatix.start.NewLoginActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseNotificationService : FirebaseMessagingService() {
    private val TAG = "MyFirebaseService"
    /**
     * Both the PendingIntent (request code 0 with FLAG_UPDATE_CURRENT) and the notification (id 0)
     * are fixed, so a new message replaces the shown notification and its extras instead of
     * stacking.
     */
    private fun showNotification(message: String?) {
        val intent = Intent(applicationContext, NewLoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("openAfterNotification", 2)
        // The string template turns a null argument into the text "null"; the only caller passes a
        // body already checked to be non-null.
        intent.putExtra("notificationMessage", "$message")

        // Android 12 and later require a mutability flag on a PendingIntent; FLAG_IMMUTABLE keeps
        // the wrapped intent from being altered.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val channelId = "fcm_default_channel"
        val channelName = "Channel human readable title"
        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(android.R.drawable.ic_menu_info_details)
                .setContentText("$message")
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This runs for every notification; creating a channel whose id already exists does
            // not reset settings the user has changed.
            val channel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)
        Log.d(TAG, "From: " + remoteMessage.notification)
        val notification = remoteMessage.notification
        // Nothing happens unless a notification payload is present and its body is non-null, so
        // data-only messages are dropped.
        notification?.body?.let { message ->
            if (EdafApplication.instance?.appState == AppState.RUNNING) {
                // Receivers must register for this exact action string and read the text from the
                // "message" extra.
                val intent = Intent("NotificationReceived")
                intent.putExtra("message", message)
                sendBroadcast(intent)
            } else
                showNotification(message)
        }
    }

    /**
     * The refreshed registration token is only logged here; nothing in this class stores or
     * forwards it.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "sendRegistrationTokenToServer()")
    }
}
