package com.lorbelix.facebook;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.p;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.d_2;
import com.lorbelix.facebook.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void a(d_2 remoteMessage) {
        // Messages where Y() is null post no notification.
        if (remoteMessage.Y() != null) {
            showNotification(remoteMessage.Y().a());
        }
    }

    private void showNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes activities above an existing MainActivity instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT means this intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        p.e_2 notificationBuilder = new p.e_2(this)
                .g(R.mipmap.ic_launcher)
                .c(getResources().getString(R.string.app_name))
                .b(messageBody)
                .a(true)
                .a(defaultSoundUri)
                .a(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // getSystemService may return null, and then nothing is posted.
        if (notificationManager != null) {
            // Fixed ID 0: each new message replaces the notification still shown.
            notificationManager.notify(0, notificationBuilder.a());
        }
    }
}
