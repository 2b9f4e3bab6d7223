/*
 * Drives MainActivity under Robolectric through what it shows and starts: the first-run redirect
 * to onboarding, the alarms and ongoing notification set on resume, logging a prayer from its row,
 * choosing a located city, each screen button, and a device that refuses exact alarms. Most tests
 * mark onboarding done first, so the home screen stays in front. The last test draws HeroView onto
 * a recording Canvas to check star alpha.
 */
package com.selrelio.adhan5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);

    /**
     * setup runs create, start and resume, so apply has already scheduled alarms and painted
     * before a test looks.
     */
    MainActivity launch() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    @Test public void firstLaunchOpensOnboardingAndTheSecondDoesNot() {
        launch();
        // Prefs starts without onboarding, so the first launch opens OnboardingActivity.
        assertEquals(OnboardingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        prefs.setOnboarded();
        launch();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void resumingSetsTheAlarmsAndStartsTheOngoingNotification() {
        prefs.setOnboarded();
        launch();
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
        assertEquals(NextService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test public void tappingAPrayerLogsAndUnlogsIt() {
        prefs.setOnboarded();
        MainActivity a = launch();
        // Not the next prayer, whose name the sky shows above the list.
        String k = "dhuhr".equals(NextService.findNext(app).key) ? "asr" : "dhuhr";
        // The first tap logs the prayer and repaints, so its row label gains the check prefix.
        Views.find(a, Pt.name(k)).performClick();
        assertTrue(PrayerLog.has(app, PrayerLog.today(), k));
        Views.find(a, "✓ " + Pt.name(k)).performClick();
        assertFalse(PrayerLog.has(app, PrayerLog.today(), k));
        // After the second tap, no check mark is left anywhere on the screen.
        assertFalse(Views.shows(a, "✓"));
    }

    @Test public void locatingWithALastKnownFixSavesTheNearestCity() {
        prefs.setOnboarded();
        MainActivity a = launch();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fix is about 0.7 km from أبها and about 26 km from خميس مشيط, so أبها is the nearest
        // city within 120 km.
        Location l = new Location(LocationManager.GPS_PROVIDER); l.setLatitude(18.22); l.setLongitude(42.50);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        Views.find(a, prefs.city()).performClick();
        assertEquals("تحديد موقعي تلقائياً", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        // Item 0 runs locate; with the permission granted, it reads this GPS fix directly.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("أبها", prefs.city());
        // The stored latitude is the fix's, not the table's 18.2164 for أبها.
        assertEquals(18.22, prefs.lat(), 1e-9);
        assertTrue(Views.shows(a, "أبها"));
    }

    @Test public void eachButtonOpensItsScreen() {
        prefs.setOnboarded();
        MainActivity a = launch();
        shadowOf(app).clearNextStartedActivities();
        Object[][] screens = {{"الإعدادات", SettingsActivity.class}, {"التقويم الشهري", MonthActivity.class},
            {"القبلة", QiblaActivity.class}, {"الأذكار", AdhkarActivity.class}, {"أسماء الله الحسنى", NamesActivity.class},
            {"الإحصائيات", StatsActivity.class}, {"التسبيح", TasbeehActivity.class}, {"الزكاة", ZakatActivity.class}};
        for (Object[] s : screens) {
            Views.find(a, (String) s[0]).performClick();
            Intent i = shadowOf(app).getNextStartedActivity();
            // The label serves as the assertion message, naming the button that failed.
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), i.getComponent().getClassName());
        }
    }

    /** A device where the right to set exact alarms was taken back. */
    @Implements(AlarmManager.class)
    public static class DeniedAlarms extends ShadowAlarmManager {
        /**
         * Every setAlarmClock call throws, which is what Scheduler meets on such a device.
         */
        @Implementation protected void setAlarmClock(AlarmManager.AlarmClockInfo info, PendingIntent op) { throw new SecurityException("exact alarms denied"); }
    }

    /**
     * The shadow replaces AlarmManager for this test only.
     */
    @Config(shadows = DeniedAlarms.class)
    @Test public void alarmsThatCannotBeSetAreReportedAndTheScreenStillOpens() {
        prefs.setOnboarded();
        MainActivity a = launch();
        // The toast comes from apply's catch, and the screen still paints the next prayer.
        assertEquals("تعذّر ضبط المنبّهات", ShadowToast.getTextOfLatestToast());
        assertTrue(Views.shows(a, "الصلاة القادمة"));
        // Calling Scheduler directly shows that the exception came from it.
        assertThrows(SecurityException.class, () -> Scheduler.reschedule(app));
    }

    @Test public void starsFadeOutAtTheLowOfTheirTwinkle() {
        HeroView h = new HeroView(app);
        h.layout(0, 0, 400, 300);
        // Star 0 at the low of its twinkle: sin(ss·t + sp) = -1.
        h.t0 = System.currentTimeMillis() - (long) (1000 * (3 * Math.PI / 2 + 2 * Math.PI - h.sp[0]) / h.ss[0]);
        List<Integer> alphas = new ArrayList<>();
        // The Canvas subclass records the alpha byte, the top 8 bits of each circle's paint
        // colour, in drawing order.
        h.onDraw(new Canvas() { @Override public void drawCircle(float x, float y, float r, Paint p) { alphas.add(p.getColor() >>> 24); } });
        // The first circle drawn is taken to be star 0.
        assertEquals(0, (int) alphas.get(0));
        // None of the first sx.length circles goes above alpha 210.
        for (int i = 0; i < h.sx.length; i++) assertTrue(alphas.get(i) <= 210);
    }
}
