/*
 * Exercises under Robolectric the path from scheduling to sound. It covers Scheduler's alarm list,
 * the boot receiver, an alarm firing into a notification or AdhanService, the service's playback
 * and stop, AdhanActivity's iqama countdown and logging, NextService's ongoing notification with
 * the widget, and the settings switch that stops it. The tests share the application, a Prefs over
 * its preferences, and the shadowed alarm and notification managers. host runs before each test so
 * MediaPlayer sources report a length and can be matched to packaged audio files. Preferences are
 * changed through prefs.sp before the call that reads them.
 */
package com.selrelio.adhan5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before public void host() {
        // The host's part: MediaPlayer sources, told apart by their offset in the package.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
    }

    /**
     * Returns the Intent saved inside the alarm's PendingIntent, which holds the extras the
     * receiver will get.
     */
    Intent extras(ScheduledAlarm a) { return shadowOf(a.operation).getSavedIntent(); }
    /** The first adhan alarm (a Friday's Kahf reminder may come before it). */
    ScheduledAlarm firstAdhan() {
        // Throws NoSuchElementException when no scheduled alarm carries a "prayer" extra.
        return shadowOf(am).getScheduledAlarms().stream().filter(a -> extras(a).getStringExtra("prayer") != null).findFirst().get();
    }
    /**
     * Builds the same offset key that host's transform gives when the player opens audio/name by
     * file descriptor, so the two DataSources compare equal.
     */
    DataSource asset(String name) throws Exception { return DataSource.toDataSource("offset " + app.getAssets().openFd("audio/" + name).getStartOffset()); }

    /**
     * Returns Scheduler's record of the alarms it set, read from the "sched" preferences, or an
     * empty array when absent.
     */
    JSONArray list() throws Exception { return new JSONArray(app.getSharedPreferences("sched", 0).getString("list", "[]")); }

    @Test public void schedulerSetsAdhanIqamaAndKahfAlarmsAndReplacesTheOldOnes() throws Exception {
        // With Asr off, only four prayers a day get alarms.
        prefs.sp.edit().putBoolean("on_asr", false).apply();
        Scheduler.reschedule(app);
        List<ScheduledAlarm> al = shadowOf(am).getScheduledAlarms();
        JSONArray list = list();
        assertEquals(list.length(), al.size());
        // There is one record per scheduled alarm, numbered from 1000 in order.
        for (int i = 0; i < list.length(); i++) assertEquals(1000 + i, list.getJSONObject(i).getInt("id"));
        int adhan = 0, iqama = 0, kahf = 0;
        for (ScheduledAlarm a : al) {
            Intent x = extras(a);
            String pr = x.getStringExtra("prayer");
            // Each alarm's "t" extra equals its trigger time.
            assertEquals(x.getLongExtra("t", 0), a.getTriggerAtMs());
            if (pr != null) {
                assertNotEquals("asr", pr);
                assertEquals("full", x.getStringExtra("sound"));
                adhan++;
                // The iqama alarm follows its adhan by prefs.iq(pr) minutes and carries sound
                // "notify": with 20 minutes, a 12:00 adhan needs a 12:20 notify alarm.
                long iq = a.getTriggerAtMs() + prefs.iq(pr) * 60000L;
                assertTrue(al.stream().anyMatch(b -> b.getTriggerAtMs() == iq && "notify".equals(extras(b).getStringExtra("sound"))));
            } else if (x.getStringExtra("title").contains("الكهف")) {
                kahf++;
                Calendar c = Calendar.getInstance(); c.setTimeInMillis(a.getTriggerAtMs());
                assertEquals(Calendar.FRIDAY, c.get(Calendar.DAY_OF_WEEK)); assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
            } else iqama++;
        }
        assertEquals(adhan, iqama);
        // The bounds allow 29 or 30 days of four prayers, so 116 to 120 adhans, and 4 or 5 Friday
        // reminders.
        assertTrue(adhan >= 4 * 29 && adhan <= 4 * 30);
        assertTrue(kahf >= 4 && kahf <= 5);
        // A new schedule with fewer alarms leaves none of the old ones behind.
        prefs.sp.edit().putBoolean("on_dhuhr", false).putBoolean("kahf", false).apply();
        Scheduler.reschedule(app);
        assertEquals(list().length(), shadowOf(am).getScheduledAlarms().size());
        // Turning Dhuhr off removes a quarter of the adhans and as many iqamas, and turning Kahf
        // off removes every reminder: with 120 adhans, 30 + 30 alarms go. The count may differ by
        // up to 2.
        assertEquals(al.size() - 2 * adhan / 4 - kahf, list().length(), 2);
    }

    @Test public void bootSetsTheAlarmsAgainAndStartsTheOngoingNotification() {
        // The receiver is called directly with the boot action, as the system would deliver it.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(NextService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test public void anAlarmPostsTheCardOrStartsTheAdhan() {
        // In "notify" mode the alarm posts a card under the intent's "id" extra, with a picture,
        // on the high-importance "a5info" channel.
        prefs.sp.edit().putString("mode", "notify").apply();
        Scheduler.reschedule(app);
        ScheduledAlarm first = firstAdhan();
        Intent x = extras(first);
        shadowOf(am).fireAlarm(first);
        // idleMainLooper runs the work that the alarm's receiver posted.
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(nm).getNotification(x.getIntExtra("id", 0));
        assertEquals(x.getStringExtra("title"), n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("a5info").getImportance());

        prefs.sp.edit().putString("mode", "full").apply();
        Scheduler.reschedule(app);
        first = firstAdhan();
        shadowOf(am).fireAlarm(first);
        ShadowLooper.idleMainLooper();
        // In "full" mode the alarm starts AdhanService instead, passing prayer, t and iqama on.
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(AdhanService.class.getName(), s.getComponent().getClassName());
        assertEquals(extras(first).getStringExtra("prayer"), s.getStringExtra("prayer"));
        // Different defaults on each side (0 and 1, -1 and -2) make a missing extra fail the
        // check.
        assertEquals(extras(first).getLongExtra("t", 0), s.getLongExtra("t", 1));
        assertEquals(extras(first).getIntExtra("iqama", -1), s.getIntExtra("iqama", -2));
    }

    @Test public void theAdhanPlaysTheFajrVoiceAndTheShortOneStopsAfterTwelveSeconds() throws Exception {
        // vol 70 should become a player volume of 0.7, and fajrVoice chooses the Fajr recording.
        prefs.sp.edit().putString("fajrVoice", "beautiful").putInt("vol", 70).apply();
        Intent in = new Intent(app, AdhanService.class).putExtra("title", "حان الآن وقت صلاة الفجر").putExtra("sound", "short")
            .putExtra("prayer", "fajr").putExtra("t", System.currentTimeMillis()).putExtra("iqama", 25);
        AdhanService s = Robolectric.buildService(AdhanService.class, in).create().startCommand(0, 1).get();
        // The service runs in foreground under id 7, with a full-screen intent and a first action
        // labelled إيقاف.
        assertEquals(7, shadowOf(s).getLastForegroundNotificationId());
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertNotNull(n.fullScreenIntent);
        assertEquals("إيقاف", n.actions[0].title.toString());
        Intent act = shadowOf(app).getNextStartedActivity();
        assertEquals(AdhanActivity.class.getName(), act.getComponent().getClassName());
        // The iqama minutes reach the adhan screen unchanged.
        assertEquals(25, act.getIntExtra("iqama", 0));
        assertTrue(s.mp.isPlaying());
        assertEquals(asset("beautiful.ogg"), shadowOf(s.mp).getDataSource());
        assertEquals(0.7f, shadowOf(s.mp).getLeftVolume(), 1e-6);
        // At 11 seconds the short adhan still plays. Two more seconds pass the 12-second cut,
        // after which the player is released, the service stops itself and DONE is broadcast.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(s.mp.isPlaying());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(s.mp);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AdhanService.DONE.equals(i.getAction())));
    }

    @Test public void stopEndsTheFullAdhan() throws Exception {
        Intent in = new Intent(app, AdhanService.class).putExtra("sound", "full").putExtra("prayer", "dhuhr");
        ServiceController<AdhanService> c = Robolectric.buildService(AdhanService.class, in).create().startCommand(0, 1);
        // With no fajrVoice set, Dhuhr's full adhan uses madinah.ogg.
        assertEquals(asset("madinah.ogg"), shadowOf(c.get().mp).getDataSource());
        // 20 seconds is past the short adhan's cut, so here only STOP can end playback.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(c.get().mp.isPlaying());
        // STOP reaches the same service instance as a second start command.
        c.withIntent(new Intent(app, AdhanService.class).setAction(AdhanService.STOP)).startCommand(0, 2);
        assertNull(c.get().mp);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> AdhanService.DONE.equals(i.getAction())));
    }

    @Test public void theAdhanScreenCountsToIqamaAndClosesNinetySecondsLater() throws Exception {
        Intent i = new Intent(app, AdhanActivity.class).putExtra("prayer", "asr")
            .putExtra("t", System.currentTimeMillis() - 10 * 60000L + 15000).putExtra("iqama", 10);
        AdhanActivity a = Robolectric.buildActivity(AdhanActivity.class, i).setup().get();
        // The second text on the screen is the prayer name.
        assertEquals(Pt.name("asr"), Views.texts(a).get(1).getText().toString());
        assertTrue(a.countdown.getText().toString().matches("00:(0[1-9]|1[0-5])"));
        assertTrue(a.clock.getText().toString().matches("\\d{1,2}:\\d\\d"));
        // The app reads the real clock (System.currentTimeMillis), so the test waits for it.
        Thread.sleep(Math.max(0, a.iqamaAt - System.currentTimeMillis() + 100));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("حان وقت الإقامة", a.iqLabel.getText().toString());
        // Once the iqama is reached, the screen sets its close about 90 seconds later, checked
        // within 1.5 s.
        assertEquals(System.currentTimeMillis() + 90000, a.finishAt, 1500);
        assertFalse(a.isFinishing());
        a.finishAt -= 90000; // as if the 90 seconds had gone by
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(a.isFinishing());
    }

    @Test public void theAdhanScreenStopsLogsOnceAfterDoneAndCloses() {
        Intent i = new Intent(app, AdhanActivity.class).putExtra("prayer", "asr");
        AdhanActivity a = Robolectric.buildActivity(AdhanActivity.class, i).setup().get();
        // The logged button stays hidden while the adhan plays.
        assertEquals(View.GONE, a.logged.getVisibility());
        a.stop.performClick();
        // Stop only asks the service to stop; the screen waits for DONE.
        assertEquals(AdhanService.STOP, shadowOf(app).getNextStartedService().getAction());
        // DONE is sent to this package, as the service would send it, which swaps the stop button
        // for the logged one.
        app.sendBroadcast(new Intent(AdhanService.DONE).setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.stop.getVisibility());
        assertEquals(View.VISIBLE, a.logged.getVisibility());
        a.logged.performClick();
        assertTrue(PrayerLog.has(app, PrayerLog.today(), "asr"));
        // After logging, the button is disabled, so the same prayer cannot be logged twice from
        // this screen.
        assertFalse(a.logged.isEnabled());
        a.close.performClick();
        assertTrue(a.isFinishing());
    }

    @Test public void theOngoingNotificationTurnsRedNearThePrayerAndRefreshesWithTheWidget() {
        // The widget exists before the service starts, so the service's refresh has one to update.
        int w = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget_next);
        NextService s = Robolectric.buildService(NextService.class).create().startCommand(0, 1).get();
        NextService.Next nx = NextService.findNext(app);
        // The ongoing notification runs in foreground under id 11, titled with the next prayer,
        // with its time and the remaining time in the text.
        assertEquals(11, shadowOf(s).getLastForegroundNotificationId());
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("الصلاة القادمة: " + Pt.name(nx.key), n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith(Pt.t12(nx.t) + " • بقي "));
        // Bring the next prayer to about five minutes from now.
        long left = (nx.t - System.currentTimeMillis()) / 60000;
        // adj_ shifts that prayer by whole minutes: 47 minutes left gives -42, which puts it about
        // five minutes away.
        prefs.sp.edit().putInt("adj_" + nx.key, (int) (5 - left)).apply();
        // Thirty seconds of main looper time let the service refresh with the moved time.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        NextService.Next near = NextService.findNext(app);
        Notification r = shadowOf(nm).getNotification(11);
        // Near the prayer, the card takes the red theme's second colour and a get-ready line.
        assertEquals(Cards.redTheme()[1], r.color);
        assertTrue(r.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("استعد للصلاة"));
        View v = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(w);
        // The widget is refreshed with the same moved time.
        assertEquals(Pt.t12(near.t), ((TextView) v.findViewById(R.id.widget_time)).getText().toString());
    }

    @Test public void switchingTheOngoingNotificationOffInSettingsStopsIt() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The checkbox is the second child of the row that holds the label.
        LinearLayout row = (LinearLayout) Views.find(a, "إشعار دائم").getParent();
        ((CheckBox) row.getChildAt(1)).setChecked(false);
        assertFalse(prefs.ongoing());
        // Unchecking saves the setting and stops NextService; kick then starts nothing while the
        // setting is off.
        assertEquals(NextService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        NextService.kick(app);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test public void theWidgetShowsTheNextPrayerAndOpensTheApp() {
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(app));
        // Creates two widgets, and each is checked for name, time, city and a counting-down
        // chronometer.
        int[] ids = wm.createWidgets(WidgetProvider.class, R.layout.widget_next, 2);
        NextService.Next nx = NextService.findNext(app);
        for (int id : ids) {
            View v = wm.getViewFor(id);
            assertEquals(Pt.name(nx.key), ((TextView) v.findViewById(R.id.widget_prayer)).getText().toString());
            assertEquals(Pt.t12(nx.t), ((TextView) v.findViewById(R.id.widget_time)).getText().toString());
            assertEquals(prefs.city(), ((TextView) v.findViewById(R.id.widget_city)).getText().toString());
            assertTrue(((Chronometer) v.findViewById(R.id.widget_cd)).isCountDown());
        }
        // Tapping a widget's root opens MainActivity.
        wm.getViewFor(ids[0]).findViewById(R.id.widget_root).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
