/*
 * Handles an alarm broadcast either by posting a notification itself or by passing the work to
 * AdhanService as a foreground service. The "sound" extra decides which. The value "notify" posts
 * a high-importance notification. Any other value, or a missing one (treated as "adhan"), forwards
 * all of the intent's extras to the service.
 */
package com.selrelio.adhan5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent i) {
        String sound = i.getStringExtra("sound");
        if (sound == null) sound = "adhan";
        // إشعار فقط: لا يبدأ خدمة، بل إشعار عالي الأهمية
        if ("notify".equals(sound)) {
            NotificationManager nm = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every alarm so that it exists before notify posts to it.
            NotificationChannel ch = new NotificationChannel("a5info","تذكيرات", NotificationManager.IMPORTANCE_HIGH);
            nm.createNotificationChannel(ch);
            String pr = i.getStringExtra("prayer");
            Notification.Builder bn = new Notification.Builder(ctx,"a5info")
                .setSmallIcon(R.drawable.ic_stat).setContentTitle(i.getStringExtra("title"))
                .setContentText(i.getStringExtra("body")).setColor(0xFFB8893A).setColorized(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(ctx,0,new Intent(ctx,MainActivity.class),PendingIntent.FLAG_IMMUTABLE)).setAutoCancel(true);
            // When a prayer extra is present, Cards renders a 900×460 image from the title and
            // body, which is shown as the expanded picture.
            if (pr!=null){ Cards.init(ctx);
                bn.setStyle(new Notification.BigPictureStyle().bigPicture(
                    Cards.make(ctx, pr, i.getStringExtra("title"), i.getStringExtra("body"), null, null, false, 900, 460))); }
            // A missing id falls back to 1, so alarms without an id replace each other's
            // notification.
            nm.notify(i.getIntExtra("id",1), bn.build());
        } else {
            Intent svc = new Intent(ctx, AdhanService.class);
            // Copies every extra, including sound, so the service receives the same data as the
            // alarm.
            svc.putExtras(i);
            ctx.startForegroundService(svc);
        }
    }
}
