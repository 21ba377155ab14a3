/*
 * Receives the repeating alarm broadcast that MainActivity schedules and posts a reminder
 * notification: the app name is the title and the info string is the body. Tapping the
 * notification opens MainActivity and dismisses the notification. The channel is created just
 * before posting on Android 8 and later. Every post uses the same notification id.
 */
package me.valrenix.gabor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context con, Intent intent){
        // インテント作成
        Intent i = new Intent(con, MainActivity.class);    // タップ後に起動するアクティビティの指定
        // Request code 0 and no flags; tapping launches MainActivity through this intent.
        PendingIntent pi = PendingIntent.getActivity(con,0, i, 0);

        // 通知内容の設定
        String title = con.getString(R.string.app_name);
        String text = con.getString(R.string.infotext);

        // The channel id must name an existing notification channel, or Android 8 and later drop
        // the notification: it is created below, before notify.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(con, "channnel");
        builder.setTicker("information");         // ステータスバーに表示される文字列
        builder.setContentTitle(title);           // 1行目の文字列
        builder.setContentText(text);             // 2行目の文字列
        builder.setSmallIcon(R.mipmap.ic_launcher);                // アイコンの指定
        // Off and on durations in ms alternate: no delay, then three 200 ms buzzes with 100 ms
        // gaps between them.
        builder.setVibrate(new long[] {0, 200, 100, 200, 100, 200} );
        builder.setAutoCancel(true);             // タップしたら通知が消える
        builder.setContentIntent(pi);            // タップ後に起動するアクティビティの指定


        // 通知の実行
        NotificationManager m = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            m.createNotificationChannel(new NotificationChannel("channnel", title, NotificationManager.IMPORTANCE_DEFAULT));
        Notification n = builder.build();
        // The fixed id 0 makes each alarm replace the previous reminder instead of stacking a new
        // one.
        m.notify(0, n);
    }

}
