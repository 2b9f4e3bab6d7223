/*
 * Fills every placed home-screen widget with the next prayer's name, its 12-hour time, the city
 * and a live countdown. When NextService.findNext returns null, it shows a prompt to open the app
 * instead. onUpdate and outside callers both go through update, which rebuilds the views for all
 * widget ids.
 */
package com.selrelio.adhan5;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RemoteViews;

public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context c, AppWidgetManager am, int[] ids) {
        // The ids passed in are ignored, because update looks them all up itself.
        update(c);
    }

    /** يحدّث كل نسخ الودجت المضافة إلى الشاشة. */
    public static void update(Context c) {
        try {
            AppWidgetManager am = AppWidgetManager.getInstance(c);
            ComponentName cn = new ComponentName(c, WidgetProvider.class);
            int[] ids = am.getAppWidgetIds(cn);
            if (ids == null || ids.length == 0) return;
            for (int id : ids) {
                // A new RemoteViews is built for each id, with a findNext call each time.
                am.updateAppWidget(id, view(c));
            }
        } catch (Exception e) { /* لا تُسقِط التطبيق مطلقاً */ }
    }

    static RemoteViews view(Context c) {
        RemoteViews rv = new RemoteViews(c.getPackageName(), R.layout.widget_next);
        rv.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(c, 0,
                new Intent(c, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));
        NextService.Next nx = NextService.findNext(c);
        if (nx == null) {
            rv.setTextViewText(R.id.widget_prayer, "المؤذن");
            rv.setTextViewText(R.id.widget_time, "افتح التطبيق لتحديث المواقيت");
            rv.setTextViewText(R.id.widget_city, "");
            // A stopped chronometer with its base at the current time shows zero.
            rv.setChronometer(R.id.widget_cd, SystemClock.elapsedRealtime(), null, false);
        } else {
            rv.setTextViewText(R.id.widget_prayer, Pt.name(nx.key));
            rv.setTextViewText(R.id.widget_time, Pt.t12(nx.t));
            rv.setTextViewText(R.id.widget_city, new Prefs(c).city());
            // عدّاد تنازلي حتى الصلاة القادمة (Chronometer)
            long base = SystemClock.elapsedRealtime() + (nx.t - System.currentTimeMillis());
            rv.setChronometer(R.id.widget_cd, base, null, true);
            rv.setChronometerCountDown(R.id.widget_cd, true);
        }
        return rv;
    }
}
