/*
 * Keeps a silent, ongoing notification for the next prayer. onStartCommand creates the channel,
 * enters the foreground with a picture notification (or a plain one if building fails), and starts
 * a 30-second tick. Each tick rebuilds the notification under the same id 11 and refreshes the
 * widget. findNext chooses the earliest upcoming time, and kick starts the service only when the
 * ongoing preference is on.
 */
package com.selrelio.adhan5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Calendar;
import java.util.Locale;

/** الإشعار الدائم: يعرض الصلاة القادمة بصورة حية + عداد عكسي يتحدث وحده */
public class NextService extends Service {
    static final String CH = "a5next";
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself after post even when post throws, so one failure never ends the 30-second
     * refresh loop.
     */
    final Runnable tick = new Runnable() { public void run() { try { post(); } catch (Throwable ignored) {} handler.postDelayed(this, 30000); } };

    public static void kick(Context ctx) {
        try {
            // Exceptions are swallowed, so callers of kick never fail when the service can't be
            // started.
            if (new Prefs(ctx).ongoing()) ctx.startForegroundService(new Intent(ctx, NextService.class));
        } catch (Throwable ignored) {}
    }

    @Override public int onStartCommand(Intent i, int f, int id) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Low importance, with sound and vibration disabled, keeps the frequent updates silent.
        NotificationChannel ch = new NotificationChannel(CH, "الصلاة القادمة", NotificationManager.IMPORTANCE_LOW);
        ch.setSound(null, null); ch.enableVibration(false); ch.setShowBadge(false);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(ch);
        try {
            // Uses id 11, the same id post uses, so later updates replace this notification rather
            // than adding new ones.
            startForeground(11, build());
        } catch (Throwable t) { try { startForeground(11, plain()); } catch (Throwable ignored) {} }
        // Removing pending ticks first keeps repeated start commands from stacking several refresh
        // loops.
        handler.removeCallbacks(tick); handler.postDelayed(tick, 30000);
        return START_STICKY;
    }
    void post() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try { nm.notify(11, build()); } catch (Throwable ignored) {}
        try { WidgetProvider.update(this); } catch (Throwable ignored) {}
    }

    static class Next { String key; long t; }
    static Next findNext(Context ctx) {
        Prefs pr = new Prefs(ctx);
        long now = System.currentTimeMillis();
        Next best = null;
        // Scans today and at most two more days, stopping at the first day with any time after
        // now. For example, after today's last prayer, tomorrow's first time is chosen.
        for (int d = 0; d < 3; d++) {
            Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_YEAR, d);
            Pt.Times t = Pt.compute(c, pr.lat(), pr.lng(), pr.method(), pr.asr(), pr.adjust());
            for (String k : Pt.PRAYERS) {
                long ms = t.get(k);
                if (ms > now && (best == null || ms < best.t)) { best = new Next(); best.key = k; best.t = ms; }
            }
            if (best != null) break;
        }
        return best;
    }

    Notification build() {
        long now = System.currentTimeMillis();
        Next nx = findNext(this);
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
            PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder b = new Notification.Builder(this, CH);
        b.setSmallIcon(R.drawable.ic_stat).setOngoing(true).setOnlyAlertOnce(true)
         .setVisibility(Notification.VISIBILITY_PUBLIC).setCategory(Notification.CATEGORY_STATUS)
         .setContentIntent(open);
        // nx is null when no prayer time falls after now in the three days scanned.
        if (nx == null) { b.setContentTitle("المؤذن").setContentText("افتح التطبيق لتحديث المواقيت"); return b.build(); }
        long rem = nx.t - now;
        // Within 10 minutes of the prayer, the red theme and the warning line are used and the
        // closing blessing text is dropped.
        boolean due = rem <= 10*60*1000L;
        int[] th = due ? Cards.redTheme() : Cards.theme(nx.key);
        String name = Pt.name(nx.key), clock = Pt.t12(nx.t);
        // Hours and truncated minutes, e.g. rem 5,400,000 ms gives 1 and 30, shown as "1:30".
        String countdown = String.format(Locale.US, "%d:%02d", rem/3600000L, (rem%3600000L)/60000L);
        String line = due ? "بقي " + countdown + " • استعد للصلاة" : "بقي " + countdown;
        Bitmap art = Cards.make(this, nx.key, name, clock, line, due ? null : "تقبّل الله طاعتك", due, 900, 460);
        b.setContentTitle("الصلاة القادمة: " + name).setContentText(clock + " • " + line);
        b.setColor(th[1]);
        b.setColorized(true);
        // The system counts down to nx.t on its own, so the timer moves between the 30-second text
        // refreshes.
        b.setWhen(nx.t).setShowWhen(true)
         .setUsesChronometer(true).setChronometerCountDown(true);
        b.setStyle(new Notification.BigPictureStyle().bigPicture(art).setSummaryText(line));
        return b.build();
    }
    /**
     * Fallback that sets only the icon, title and empty text, for use when build throws.
     */
    Notification plain() { Notification.Builder b = new Notification.Builder(this, CH); b.setSmallIcon(R.drawable.ic_stat); b.setContentTitle("المؤذن").setContentText(""); return b.build(); }

    @Override public IBinder onBind(Intent i) { return null; }
    @Override public void onDestroy() { handler.removeCallbacksAndMessages(null); super.onDestroy(); }
}
