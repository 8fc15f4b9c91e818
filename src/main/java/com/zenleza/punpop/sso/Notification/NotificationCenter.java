/*
 * Posts a system notification with a given title and body that opens splashActivity when tapped.
 * setNotificationDataPayLoad takes a time-based number from getNumberNotificationMessage and uses
 * it both as the PendingIntent request code and as the notification id. It builds the notification
 * on the "channel_id" channel and, on Android O and later, registers that channel before posting.
 */
package com.zenleza.punpop.sso.Notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenleza.punpop.sso.R;
import com.zenleza.punpop.sso.splashActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationCenter {

    public static int LOCATION_ID = -4;
    private static AtomicInteger counter;

    public void setNotificationDataPayLoad(Context context,String title,String body){

        PendingIntent pendingIntent;
        NotificationCompat.Builder builder;
        NotificationManager notificationManager;
        int number;

        number = getNumberNotificationMessage();

        Intent intent = new Intent(context, splashActivity.class);

        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing splashActivity
        // instance in the task instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification number as the request code gives each notification its own
        // PendingIntent; FLAG_UPDATE_CURRENT means a matching PendingIntent has its extras
        // replaced rather than kept.
        pendingIntent = PendingIntent.getActivity(context,number,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        builder =  new NotificationCompat.Builder(context,"channel_id")
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setSmallIcon(getIconNotification())
                .setColor(Color.BLUE)
                .setLights(Color.GRAY, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                ;

        notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // From Android O a notification is shown only if its channel exists, so a channel with the
        // builder's id is created before notify. Creating it again on later calls does not add a
        // second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel("channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("channel description");
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);

        }

        // A fresh id each time means earlier notifications stay on screen instead of being
        // replaced.
        notificationManager.notify(number,builder.build());
    }

    private Integer getIconNotification() {
        return R.mipmap.ic_launcher;
    }

    // Notification id derived from the current date and time
    private int getNumberNotificationMessage() {
        Date date = new Date();
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat simpleDateFormatTime =  new SimpleDateFormat("hhmmssSS");
        String mDate = simpleDateFormatDate.format(date);
        String mTime = simpleDateFormatTime.format(date);
        // The date and time parts are added as integers, not joined. hh is the 12-hour clock and
        // SS gives milliseconds with at least two digits, so 3:04:05 with 78 ms gives "03040578".
        // That parses to 3040578 and is added to the parsed eight-digit date.
        int numberNotification = Integer.parseInt(mDate)+Integer.parseInt(mTime);
        Log.w("NOTI","Number : "+numberNotification);
        return numberNotification;
    }

}
