/*
 * Turns each incoming push message into a system notification and then tells the app by broadcast.
 * onMessageReceived reads the title and body from the message data and passes them to
 * sendNotification with the sign-request action, then calls sendBroadcastNotify. Tapping the
 * notification opens SplashActivity with that action as an extra. The notification id comes from
 * currentTimeMillis, so messages posted at different milliseconds do not replace one another.
 */
package com.ixreria.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixreria.R
import com.ixreria.activity.main.MainActivity
import com.ixreria.activity.splash.SplashActivity

class CloudCaFirebaseService : FirebaseMessagingService() {


    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data =
            message.data
        // A missing "title" or "body" key becomes an empty string, so a data message without them
        // still posts a notification, only with empty text.
        val title = data["title"] ?: ""
        val body = data["body"] ?: ""
        sendNotification(title, body, SplashActivity.ACTION_REQUEST_SIGN)

        sendBroadcastNotify()
    }


    fun sendBroadcastNotify() {
        val intent = Intent()
        // The broadcast carries only the action and no extras, so receivers learn that a request
        // arrived but not its content.
        intent.action = MainActivity.ACTION_NOTIFY_REQUEST
        sendBroadcast(intent)
    }

    fun sendNotification(title: String, description: String, action: String) {
        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra(SplashActivity.DATA_KEY_ACTION, action)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent whose extras are replaced by the latest call; FLAG_IMMUTABLE is required
        // from Android 12 on.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "MYSIGN_NOTIFICATION_CHANNEL_ID"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "Media playback"
            //User visible description of this channel
            val description = "Media playback controls"
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(channelId, name, importance)
            mChannel.description = description
            mChannel.setShowBadge(false)
            // Importance is raised to HIGH before the channel is registered, so the channel is
            // created with HIGH even though the constructor got LOW.
            mChannel.importance = NotificationManager.IMPORTANCE_HIGH
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(mChannel)
        }

        val notificationBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo_notitication)
                .setContentTitle(title)
                .setContentText(description)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLights(Color.GREEN, 1500, 1000)
                .setContentIntent(pendingIntent)

        notificationManager.notify(currentTimeMillis(), notificationBuilder.build())
    }

    /**
     * Keeps the millisecond clock within Int range for use as a notification id, e.g.
     * 2,147,483,650 % 2,147,483,647 gives 3; ids repeat about every 24.8 days.
     */
    fun currentTimeMillis(): Int {
        return (System.currentTimeMillis() % Int.MAX_VALUE).toInt()
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }


    companion object {
        const val TYPE = "AUTHORISED_REMOTE_SIGNING"
    }


}
