/*
 * Receives a prayer alarm and posts an adhan notification for it. onReceive turns the intent's
 * numeric "id" extra into a prayer name by range, then reads the time text saved under that same
 * id in the "options" preferences. sendNotification builds a high-priority notification with the
 * bundled azan sound, and tapping it opens SplashActivity. On Oreo and later it also registers the
 * notification channel that the builder names.
 */
package uk.co.norsanor.alhidayacroydonmasjid;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class OnAlarmReceive extends BroadcastReceiver {
    /**
     * Set from the id ranges in onReceive. An id outside every range leaves it holding its
     * previous value, or null on a fresh receiver.
     */
    String wakto_name;

    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        // The "options" file is expected to hold one time string per alarm id.
        sharedPreferences = context.getSharedPreferences("options", Context.MODE_PRIVATE);

        String id = intent.getStringExtra("id");
        // Integer.valueOf throws NumberFormatException when the extra is absent or not numeric.
        Integer i = Integer.valueOf(id);

        // Alarm ids are grouped per prayer in blocks of a thousand
        if (i >= 1000 && i < 1008) wakto_name = "FAJR";
        else if (i >= 2000 && i < 2008) wakto_name = "ZUHR";
        else if (i >= 3000 && i < 3008) wakto_name = "ASR";
        else if (i >= 4000 && i < 4008) wakto_name = "MAGRIB";
        else if (i >= 5000 && i < 5008) wakto_name = "ISHA";

        // The same id string is the preference key. For example, id "2003" gives the title "ZUHR
        // ADHAN" and the text saved under "2003", or "--:--" if nothing is saved.
        String period = sharedPreferences.getString(id,"--:--");

        sendNotification(context, wakto_name + " ADHAN", period, id);

    }

    private void sendNotification(Context context, String title, String period, String id) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Current time in milliseconds, cast to int, serves as both the PendingIntent request code
        // and the notification id, so successive alarms produce separate notifications instead of
        // replacing one another.
        int requestID = (int) System.currentTimeMillis();
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestID, intent, flags);

        // The android.resource Uri points at the raw azan resource in this package.
        String soundURI = "android.resource://" + context.getPackageName() + "/" + R.raw.azan;
        Uri uri = Uri.parse(soundURI);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "alhidayacroydonmasjid_azan")
                .setSmallIcon(R.drawable.ic_stat_logo)
                .setContentTitle(title)
                .setContentText(period)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(period))
                .setAutoCancel(true)
                .setSound(uri)
                .setColor(Color.BLUE)
                .setContentIntent(pendingIntent)
                .setChannelId("alhidayacroydonmasjid_azan")
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        //For android Oreo and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and later the channel, not the builder, decides the sound and importance, so
            // both are set here.
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Creating a channel whose id already exists does not change its sound or importance,
            // so the settings from its first creation stay in force.
            NotificationChannel notificationChannel = new NotificationChannel("alhidayacroydonmasjid_azan", "Adhan", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setSound(uri, audioAttributes);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // On Oreo and later the channel must exist before notify; the call above ensures that.
        notificationManager.notify(requestID, builder.build());
    }
}
