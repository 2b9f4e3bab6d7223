/*
 * Keeps thirty days of alarms ahead through AlarmManager.setAlarmClock: an adhan at each enabled
 * prayer time, an optional iqama reminder some minutes later, and a Friday 9:00 reminder when kahf
 * is on. Each alarm fires a broadcast to AlarmReceiver, and its extras carry the notification
 * text, sound and time. The request code of each alarm is saved as a JSON list in the "sched"
 * preferences. cancelAll reads that list back, so reschedule clears the earlier set before it
 * builds a new one. restore just reruns the whole schedule.
 */
package com.selrelio.adhan5;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/** يجدول آذانات الصلوات وتذكيرات الإقامة وتذكير سورة الكهف لثلاثين يوماً مقدماً، باستخدام setAlarmClock. */
public class Scheduler {
    static final String PREFS = "sched";
    /**
     * The stored value is a JSON array of objects like {"id":1000}, with one object for each alarm
     * that was set.
     */
    static final String KEY = "list";

    /**
     * The request code id tells alarms apart, not the extras. PendingIntent matching ignores
     * extras, so cancelAll can rebuild a matching intent with extra null. FLAG_UPDATE_CURRENT
     * makes a reused id replace the old extras.
     */
    static PendingIntent pi(Context c, int id, Intent extra) {
        Intent it = new Intent(c, AlarmReceiver.class);
        if (extra != null) it.putExtras(extra);
        return PendingIntent.getBroadcast(c, id, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static void cancelAll(Context c) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        try {
            // A missing list reads as empty. A corrupt list ends in the catch, but the key below
            // is still removed.
            JSONArray list = new JSONArray(sp.getString(KEY, "[]"));
            for (int i = 0; i < list.length(); i++) {
                am.cancel(pi(c, list.getJSONObject(i).getInt("id"), null));
            }
        } catch (Exception e) { /* ignore */ }
        sp.edit().remove(KEY).apply();
    }

    public static void reschedule(Context c) {
        cancelAll(c);
        Prefs p = new Prefs(c);
        JSONArray scheduled = new JSONArray();
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Holds a failure so that the alarms set so far can be saved before the failure is
        // rethrown.
        RuntimeException err = null;
        // Ids start at 1000 and go up by one for each alarm set, so every alarm in one run gets
        // its own request code.
        int id = 1000, days = 30;
        // عند عرض المنبّه من النظام: افتح التطبيق
        PendingIntent showApp = PendingIntent.getActivity(c, 0,
                new Intent(c, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);

        try {
            for (int d = 0; d < days; d++) {
                Calendar cal = Calendar.getInstance();
                // d=0 is today. The calendar keeps the current time of day and moves forward d
                // days.
                cal.add(Calendar.DAY_OF_YEAR, d);
                Pt.Times t = Pt.compute(cal, p.lat(), p.lng(), p.method(), p.asr(), p.adjust());
                for (String pr : Pt.PRAYERS) {
                    long time = t.get(pr);
                    // Prayers switched off, and past ones whose iqama is past too, get no alarm and use up no id.
                    if (time + (p.iqOn() ? p.iq(pr) : 0) * 60000L <= now || !p.on(pr)) continue;
                    // The adhan is set only if its time is still ahead. With iqama on, a prayer
                    // can reach this point already past. For example, with the noon prayer at
                    // 12:00, iqama 15 and now 12:05, only the 12:15 iqama alarm is set.
                    if (time > now) {
                        Intent x = new Intent();
                        x.putExtra("id", id);
                        x.putExtra("title", "حان الآن وقت صلاة " + Pt.name(pr));
                        x.putExtra("body", "تقبّل الله طاعتك");
                        x.putExtra("sound", p.mode());
                        x.putExtra("prayer", pr);
                        x.putExtra("t", time);
                        x.putExtra("iqama", p.iqOn() ? p.iq(pr) : 0);
                        am.setAlarmClock(new AlarmManager.AlarmClockInfo(time, showApp),
                                pi(c, id, x));
                        scheduled.put(new JSONObject().put("id", id));
                        id++;
                    }
                    // --- تذكير الإقامة: بعد الآذان بدقائق محددة، بصوت منبّه ---
                    if (p.iqOn()) {
                        // Only prayers that passed the check above get here, so with iqama on,
                        // iqamaTime is always after now.
                        long iqamaTime = time + p.iq(pr) * 60000L;
                        Intent y = new Intent();
                        y.putExtra("id", id);
                        y.putExtra("title", "الإقامة الآن لصلاة " + Pt.name(pr));
                        y.putExtra("body", "حي على الصلاة");
                        y.putExtra("sound", "notify");  // تنبيه واضح عند بدء الإقامة
                        y.putExtra("t", iqamaTime);
                        am.setAlarmClock(new AlarmManager.AlarmClockInfo(iqamaTime, showApp),
                                pi(c, id, y));
                        scheduled.put(new JSONObject().put("id", id));
                        id++;
                    }
                }
                // تذكير الكهف: يوم الجمعة الساعة التاسعة صباحاً
                if (p.kahf() && cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                    Calendar kahfAt = (Calendar) cal.clone();
                    kahfAt.set(Calendar.HOUR_OF_DAY, 9); kahfAt.set(Calendar.MINUTE, 0); kahfAt.set(Calendar.SECOND, 0);
                    // Fridays whose 9:00 is already past, such as today after nine, are skipped.
                    if (kahfAt.getTimeInMillis() > now) {
                        Intent x = new Intent();
                        x.putExtra("id", id);
                        x.putExtra("title", "تذكير: سورة الكهف");
                        x.putExtra("body", "لا تنسَ قراءة سورة الكهف اليوم");
                        x.putExtra("sound", "notify");
                        x.putExtra("t", kahfAt.getTimeInMillis());
                        am.setAlarmClock(new AlarmManager.AlarmClockInfo(kahfAt.getTimeInMillis(), showApp),
                                pi(c, id, x));
                        scheduled.put(new JSONObject().put("id", id));
                        id++;
                    }
                }
            }
        } catch (Exception e) { err = e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e); }
        // This also runs after an exception, so any alarms already set are still recorded and can
        // be cancelled later; the exception then goes on to the caller.
        c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY, scheduled.toString()).apply();
        if (err != null) throw err;
    }

    public static void restore(Context c) { reschedule(c); }
}
