/*
 * Handles Firebase Cloud Messaging callbacks. Data payloads are only logged. A notification
 * payload becomes a local notification whose tap opens the current game activity's class.
 * Refreshed tokens are logged and passed to sendRegistrationToServer. A static counter gives each
 * notification its own id, so a new notification does not replace the one before it.
 */
package cn.norrovia.module.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.CPResourceUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class ULFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "ULFirebaseMessagingService";
    /**
     * Increments once for each posted notification; it lives in the process only and restarts at 0
     * when the process restarts.
     */
    private static int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ULLog.i(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            ULLog.i(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            String title = notification.getTitle();
            String body = notification.getBody();
            ULLog.i(TAG, "Message Notification Title: " + title);
            ULLog.i(TAG, "Message Notification Body: " + body);
            // Only messages with a notification part produce a visible notification; data-only
            // messages stop after logging.
            sendNotification(title, body);
        }
    }

    @Override
    public void onNewToken(String token) {
        ULLog.i(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
    }

    private void handleNow() {
        ULLog.i(TAG, "handleNow:Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String title, String msg) {
        // The tap target is the class of the current game activity, so this method relies on
        // NorroViaManager already holding an activity.
        Class clazz = NorroViaManager.getGameActivity().getClass();
        Intent intent = new Intent(this, clazz);
        // If that activity is already in the task, the activities above it are cleared and the
        // existing one is brought forward instead of opening another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = "firebase_message";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(CPResourceUtil.getDrawableId(this, "icon"))
                        .setContentTitle(title)//标题
                        .setContentText(msg)//内容
                        .setAutoCancel(true)//点击自动消失
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "google firebase notification",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        notificationManager.notify(notificationId++ /* ID of notification */, notificationBuilder.build());
    }
}
