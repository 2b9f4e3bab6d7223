package com.selrelio.adhan5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final Prefs prefs = new Prefs(app);

    MainActivity launch() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    @Test public void firstLaunchOpensOnboardingAndTheSecondDoesNot() {
        launch();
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
        Views.find(a, Pt.name(k)).performClick();
        assertTrue(PrayerLog.has(app, PrayerLog.today(), k));
        Views.find(a, "✓ " + Pt.name(k)).performClick();
        assertFalse(PrayerLog.has(app, PrayerLog.today(), k));
        assertFalse(Views.shows(a, "✓"));
    }

    @Test public void locatingWithALastKnownFixSavesTheNearestCity() {
        prefs.setOnboarded();
        MainActivity a = launch();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER); l.setLatitude(18.22); l.setLongitude(42.50);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        Views.find(a, prefs.city()).performClick();
        assertEquals("تحديد موقعي تلقائياً", ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals("أبها", prefs.city());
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
            assertEquals((String) s[0], ((Class<?>) s[1]).getName(), i.getComponent().getClassName());
        }
    }
}
