/*
 * Turns each incoming FCM message that has a notification part into a system notification that
 * opens SplashActivity, and saves refreshed registration tokens to shared preferences.
 * onMessageReceived first logs and test-parses any data payload. It then converts the HTML body to
 * plain text and, for titles mentioning quarantine, sends an in-app broadcast. Finally it builds
 * the notification on the "Default" channel, creating that channel first on Android O and later.
 * onNewToken runs separately and shares none of this state.
 */
package com.fendalio.libtravel.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.text.Html

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fendalio.libtravel.R
import com.fendalio.libtravel.activity.comman.SplashActivity
import com.fendalio.libtravel.utils.Alert

import org.json.JSONObject

/**
 * Shows each incoming FCM message that has a notification part as a notification that opens
 * SplashActivity, and stores refreshed tokens.
 */
class MyFirebaseMessageService : FirebaseMessagingService()
{
    var senderEmailAddress=""
    var messageType=""
    var messageTime=""
    var message=""
    var imagePath=""
    var inboxStyle = NotificationCompat.InboxStyle()
    lateinit var manager: NotificationManager
    var updateDashboardIntent: Intent? = null
    companion object
    {
        private val TAG = "MyFirebaseMsgService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        super.onMessageReceived(remoteMessage)

        Alert.showLog("MessageRecieved","Yes")
        // A missing "moredata" or "message" key makes getValue throw, and so does invalid JSON;
        // the catch only logs it, so notification handling still goes on.
        if (remoteMessage.data.isNotEmpty())
        {
            Alert.showLog("remoteMessage", remoteMessage.data.toString())
            try
            {
                // Parsed only to check that the payload is valid JSON
                JSONObject(remoteMessage.data.getValue("moredata"))

                JSONObject(remoteMessage.data.getValue("message"))
            }
            catch (e: Exception)
            {
                Alert.showLog(TAG, "Exception: " + e.message)
            }

        }

        // A data-only message has no notification part, so there is nothing to show.
        val notification = remoteMessage.notification ?: return

        // The FROM_HTML_MODE_COMPACT overload exists only from Android N, so older devices use the
        // single-argument form; both strip markup, so "<b>Hi</b>" is shown as "Hi".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            message = Html.fromHtml(notification.body, Html.FROM_HTML_MODE_COMPACT).toString()
        else
            message = Html.fromHtml(notification.body).toString()


        // A null title turns into the text "null" here, so this check passes and the contains test
        // decides.
        if(notification.title.toString().isNotEmpty()){

            // Matching ignores case, so a title such as "Quarantine Update" sends the
            // "updateDashboard" action to receivers registered in this process.
            if(notification.title.toString().contains("quarantine",true)){
                updateDashboardIntent = Intent()

                // Action for the intent
                updateDashboardIntent!!.action = "updateDashboard"

                val broadcaster: LocalBroadcastManager =
                    LocalBroadcastManager.getInstance(this)

                // Sending broadcast from the intent
                broadcaster.sendBroadcast(updateDashboardIntent!!)
            }
        }
        Alert.showLog("Message", message)

        // inboxStyle is a field, so lines added here pile up across messages handled by the same
        // service instance.
        inboxStyle.addLine(message)

        val intent = Intent(this, SplashActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Android 12 and later require a mutability flag on a PendingIntent; request code 0 is
        // used for every message.
        val contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        try
        {
            val icon = BitmapFactory.decodeResource(this.resources, R.drawable.app_icon)
            // The channel id "Default" must match the channel created below, or the notification
            // is not shown on Android O and later.
            val notiBuilder = NotificationCompat.Builder(this, "Default")
                .setContentTitle(notification.title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.notification_icon)
                .setColor(ContextCompat.getColor(this,R.color.colorAccent))
            manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists does not change its importance, so repeating
            // this on each message is harmless.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                val channel = NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(false)
                manager.createNotificationChannel(channel)
            }

            // Every notification uses id 0, so a new message replaces the one still shown instead
            // of adding another.
            manager.notify(0, notiBuilder.build())
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    override fun onNewToken(token: String)
    {
        val pref = getSharedPreferences("AUTHENTICATION_FILE_NAME", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("regId", token)
        // commit writes synchronously, so the log line below reads back the token just stored.
        editor.commit()
        Alert.showLog("Token", pref.getString("regId", "").toString())

    }

}
