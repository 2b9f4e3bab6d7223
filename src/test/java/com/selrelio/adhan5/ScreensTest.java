/*
 * Drives each screen under Robolectric the way a user would: it finds views by their visible
 * Arabic text through Views, clicks or edits them, and then checks what was saved through Prefs or
 * PrayerLog, or what the shadows recorded. The shadows hold requested permissions, posted
 * notifications, started activities and services, toasts, media playback and sensor listeners.
 * Each test builds a fresh activity with setup(). The prefs field wraps the same test Application
 * the activities run in, so saved values can be read back at once.
 */
package com.selrelio.adhan5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the settings the screens under test write, so each assertion sees a change as soon as
     * the activity saves it.
     */
    final Prefs prefs = new Prefs(app);

    @Test public void onboardingGoesOnWithAnyAnswerAndSavesTheCurrentLocation() {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Views.find(a, "ابدأ").performClick();
        assertEquals(1, a.page);
        Views.find(a, "السماح بالإشعارات").performClick();
        // The notification step must ask for POST_NOTIFICATIONS. The test then answers request
        // code 7 with a denial to show that onboarding still moves on to page 2.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.onRequestPermissionsResult(7, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(2, a.page);
        Location l = new Location(LocationManager.NETWORK_PROVIDER); l.setLatitude(30.0444); l.setLongitude(31.2357);
        // Plants a last known network location so that the "use my location" path has coordinates
        // to save once permission is granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
        Views.find(a, "استخدم موقعي الحالي").performClick();
        assertEquals(9, shadowOf(a).getLastRequestedPermission().requestCode);
        // The permission is granted on the shadow application as well as reported as granted in
        // the result array passed on the next line.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(9, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The saved city is the fixed label for the current location, and the longitude is the one
        // from the planted location.
        assertEquals("موقعي الحالي", prefs.city());
        assertEquals(31.2357, prefs.lng(), 1e-9);
        assertTrue(prefs.onboarded());
        assertTrue(a.isFinishing());
    }

    @Test public void choosingACityLaterEndsOnboarding() {
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        Views.find(a, "ابدأ").performClick();
        Views.find(a, "لاحقاً").performClick();
        Views.find(a, "اختيار مدينة لاحقاً").performClick();
        assertTrue(prefs.onboarded());
        assertTrue(a.isFinishing());
        // Skipping both permissions and the city choice still ends onboarding, and a default city
        // is stored.
        assertEquals("خميس مشيط", prefs.city());
    }

    /**
     * Row editing helper: in a settings row, child 0 is the label and child 1 is the input. The
     * value is applied by firing the focus-loss listener, which is where the row saves or rejects
     * it.
     */
    static void number(SettingsActivity a, String label, String v) {
        EditText e = (EditText) Views.row(a, label).getChildAt(1);
        e.setText(v); e.getOnFocusChangeListener().onFocusChange(e, false);
    }
    /**
     * Changes a spinner row and then runs the main looper. A Spinner delivers its selection
     * callback through a posted message, so the preference is written only after the looper idles.
     */
    static void spin(SettingsActivity a, String label, int i) {
        ((Spinner) Views.row(a, label).getChildAt(1)).setSelection(i);
        ShadowLooper.idleMainLooper();
    }

    @Test public void settingsRowsSaveWhatTheyShowAndRejectValuesOutOfRange() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Views.row(a, "المدينة").getChildAt(1).performClick();
        // Picks the ninth entry of the city dialog, which must save both the name and its
        // longitude and relabel the row's button.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals("جدة", prefs.city()); assertEquals(39.1925, prefs.lng(), 1e-9);
        assertEquals("جدة", ((Button) Views.row(a, "المدينة").getChildAt(1)).getText().toString());
        spin(a, "طريقة الحساب", 2); assertEquals("egypt", prefs.method());
        spin(a, "العصر", 1); assertEquals("hanafi", prefs.asr());
        spin(a, "نمط التنبيه", 2); assertEquals("notify", prefs.mode());
        spin(a, "مظهر التطبيق", 1); assertEquals("midnight", prefs.theme());
        ((CheckBox) Views.row(a, "تنبيه العصر").getChildAt(1)).setChecked(false); assertFalse(prefs.on("asr"));
        ((CheckBox) Views.row(a, "عدّ الإقامة وتنبيهها بعد الأذان").getChildAt(1)).setChecked(false); assertFalse(prefs.iqOn());
        ((CheckBox) Views.row(a, "تذكير سورة الكهف يوم الجمعة").getChildAt(1)).setChecked(false); assertFalse(prefs.kahf());
        number(a, "الإقامة بعد أذان الفجر (دقيقة)", "30"); assertEquals(30, prefs.iq("fajr"));
        // 75 and 0 are both rejected, so the earlier 30 stays. The accepted range therefore
        // excludes 0 and 75.
        number(a, "الإقامة بعد أذان الفجر (دقيقة)", "75"); number(a, "الإقامة بعد أذان الفجر (دقيقة)", "0");
        assertEquals(30, prefs.iq("fajr"));
        // -2 is accepted and 4 is rejected, so the stored Hijri offset stays -2.
        number(a, "تعديل التاريخ الهجري (يوم، + أو -)", "-2"); number(a, "تعديل التاريخ الهجري (يوم، + أو -)", "4");
        assertEquals(-2, prefs.hijriAdj());
        // 5 is saved. Both -31 and the non-numeric "x" are rejected, so the Maghrib adjustment
        // stays 5.
        number(a, "المغرب", "5"); number(a, "المغرب", "-31"); number(a, "المغرب", "x");
        assertEquals(5, (int) prefs.adjust().get("maghrib"));
        SeekBar sb = (SeekBar) Views.row(a, "مستوى صوت الأذان").getChildAt(1);
        // A progress of 4 must be stored as 10, while 70 is stored unchanged. Values below 10 are
        // therefore raised to 10.
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 4, true); assertEquals(10, prefs.vol());
        shadowOf(sb).getOnSeekBarChangeListener().onProgressChanged(sb, 70, true); assertEquals(70, prefs.vol());
        // Voice rows are tagged "voice_" plus the voice name. Child 1 is the preview, child 2 sets
        // the general voice and child 3 sets the Fajr voice.
        LinearLayout beautiful = a.getWindow().getDecorView().findViewWithTag("voice_beautiful");
        beautiful.getChildAt(2).performClick();
        assertEquals("beautiful", prefs.voice());
        // The row is looked up again by tag rather than reused, so the check reads whatever row is
        // on screen after the click. The chosen voice's button gains " ✓", and the others keep the
        // plain label.
        beautiful = a.getWindow().getDecorView().findViewWithTag("voice_beautiful");
        assertEquals("عام ✓", ((Button) beautiful.getChildAt(2)).getText().toString());
        assertEquals("عام", ((Button) ((LinearLayout) a.getWindow().getDecorView().findViewWithTag("voice_madinah")).getChildAt(2)).getText().toString());
        ((LinearLayout) a.getWindow().getDecorView().findViewWithTag("voice_turkish")).getChildAt(3).performClick();
        assertEquals("turkish", prefs.fajrVoice());
    }

    @Test public void settingsTestButtonsAndVoicePreview() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Views.find(a, "تجربة الإشعار").performClick();
        // The test notification is posted with id 12, and its title names Maghrib with a test
        // marker.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(12);
        assertEquals("الصلاة القادمة: المغرب (تجربة)", n.extras.getString(Notification.EXTRA_TITLE));
        Views.find(a, "تجربة شاشة الأذان").performClick();
        assertEquals(AdhanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        Views.find(a, "تجربة صوت الأذان").performClick();
        // The sound test starts a service whose "sound" extra is "short".
        assertEquals("short", shadowOf(app).getNextStartedService().getStringExtra("sound"));
        LinearLayout turkish = a.getWindow().getDecorView().findViewWithTag("voice_turkish");
        turkish.getChildAt(1).performClick();
        // Without a media info provider the shadow player cannot load the voice, so the screen
        // shows its failure toast.
        assertEquals("تعذّر تشغيل الصوت", ShadowToast.getTextOfLatestToast());
        // Gives every data source a 60000 ms duration, so the same preview click can now start
        // voicePlayer.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        turkish.getChildAt(1).performClick();
        assertTrue(a.voicePlayer.isPlaying());
    }

    /**
     * Keeps only the TextViews that contain "الفجر", which are taken to be the month's day rows.
     */
    static List<TextView> dayRows(MonthActivity a) {
        List<TextView> r = Views.texts(a); r.removeIf(t -> !t.getText().toString().contains("الفجر")); return r;
    }

    @Test public void theMonthShowsItsDaysAndMovesAcrossTheYearsEnd() {
        MonthActivity a = Robolectric.buildActivity(MonthActivity.class).setup().get();
        // The Hijri date of today with no offset, as {year, month, day}. It is used to predict the
        // title and to locate today's row.
        int[] h = Pt.hijri(Calendar.getInstance(), 0);
        assertTrue(Views.shows(a, "شهر " + Pt.HM[h[1] - 1] + " " + h[0] + "هـ"));
        List<TextView> days = dayRows(a);
        assertTrue(days.size() == 29 || days.size() == 30);
        // Day rows are in order from day 1, so day d sits at index d - 1. Today's row must have
        // the 0xFF14563D background and show both the Hijri day and the Gregorian date.
        TextView today = days.get(h[2] - 1);
        assertEquals(0xFF14563D, ((ColorDrawable) today.getBackground()).getColor());
        assertTrue(today.getText().toString().contains(" " + h[2] + "  •  " + Calendar.getInstance().get(Calendar.DATE) + "/"));
        // Pressing "previous" h[1] times from month h[1] steps past month 1 into month 12 of the
        // previous year. For example, from month 7, seven presses reach month 12.
        for (int i = 0; i < h[1]; i++) Views.find(a, "السابق").performClick();
        assertTrue(Views.shows(a, "شهر ذو الحجة " + (h[0] - 1) + "هـ"));
        assertTrue(dayRows(a).get(0).getText().toString().contains(" 1  •  "));
        // From month 12 of year h[0] - 1, one press reaches month 1 of h[0], and twelve more reach
        // month 1 of h[0] + 1.
        for (int i = 0; i < 13; i++) Views.find(a, "التالي").performClick();
        assertTrue(Views.shows(a, "شهر محرم " + (h[0] + 1) + "هـ"));
        assertTrue(dayRows(a).size() >= 29);
    }

    @Test public void qiblaShowsTheBearingAndTheCompassTurnsWithTheSensors() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager ssm = shadowOf(sm);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors must be registered before the activity is built so that it can find them
        // when it starts listening.
        ssm.addSensor(acc); ssm.addSensor(mag);
        ActivityController<QiblaActivity> c = Robolectric.buildActivity(QiblaActivity.class).setup();
        QiblaActivity a = c.get();
        // With no city chosen, the screen must show the bearing and the distance that PtTest
        // expects for the point 18.3, 42.7292.
        assertTrue(Views.shows(a, "اتجاه القبلة: 319.3° من الشمال"));
        assertTrue(Views.shows(a, "خميس مشيط • المسافة إلى الكعبة 461 كم"));
        // Gravity along z means the device is lying flat. The two magnetic vectors that follow
        // must give azimuths of -90 and 0 degrees, within 1 degree.
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{0, 0, 9.81f}).build());
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[]{20, 0, -40}).build());
        assertEquals(-90, a.azimuth, 1);
        ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[]{0, 20, -40}).build());
        assertEquals(0, a.azimuth, 1);
        c.pause();
        // Pausing the activity must unregister it from the sensor manager.
        assertFalse(ssm.hasListener(a));
    }

    @Test public void adhkarShowsEachTabWithItsCounts() {
        AdhkarActivity a = Robolectric.buildActivity(AdhkarActivity.class).setup().get();
        String[] tabs = {"الصباح", "المساء", "بعد الصلاة", "أدعية"};
        for (int k = 0; k < 4; k++) {
            Views.find(a, tabs[k]).performClick();
            // Each tab shows one child per entry of DATA[k]. Child 1 matches entry 1, so children
            // and entries line up by index.
            assertEquals(AdhkarActivity.DATA[k].length, a.col.getChildCount());
            TextView first = (TextView) a.col.getChildAt(1);
            String cnt = AdhkarActivity.DATA[k][1][1];
            // An entry's text is followed by its count in parentheses on a new line only when the
            // count string is non-empty.
            assertEquals(AdhkarActivity.DATA[k][1][0] + (cnt.isEmpty() ? "" : "\n(" + cnt + ")"), first.getText().toString());
        }
    }

    @Test public void namesAreTheNinetyNineNumbered() {
        NamesActivity a = Robolectric.buildActivity(NamesActivity.class).setup().get();
        List<TextView> t = Views.texts(a);
        // Besides the 99 numbered names there is one more TextView at index 0, so "1." is at index
        // 1 and "99." is at index 99.
        assertEquals(100, t.size());
        assertEquals("1. الله", t.get(1).getText().toString());
        assertEquals("99. الصبور", t.get(99).getText().toString());
    }

    @Test public void statsCountTodayTheWeekTheMonthTheRunAndTheTotal() {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar c = Calendar.getInstance();
        int[] done = {3, 5, 5, 4, 5, 0, 0, 0, 0, 0, 2};
        // Day i back from today gets done[i] logged prayers, taken from the start of PRAYERS.
        // Today has 3. The first seven days add up to 22 of 35. All eleven days add up to 24 of
        // 150 over 30 days, and the total is also 24. The full run is 2, made of the two 5s right
        // after today.
        for (int d : done) { for (int i = 0; i < d; i++) PrayerLog.set(app, f.format(c.getTime()), Pt.PRAYERS[i], true); c.add(Calendar.DAY_OF_YEAR, -1); }
        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertTrue(Views.shows(a, "اليوم: 3 من 5"));
        assertTrue(Views.shows(a, "آخر 7 أيام: 22 من 35"));
        assertTrue(Views.shows(a, "آخر 30 يوماً: 24 من 150"));
        assertTrue(Views.shows(a, "أيام متتالية كاملة (5/5): 2"));
        assertTrue(Views.shows(a, "المجموع الكلي: 24 صلاة"));
    }

    @Test public void tasbeehCountsKeepsTheTotalAndMovesToTheNextPhrase() {
        TasbeehActivity a = Robolectric.buildActivity(TasbeehActivity.class).setup().get();
        Button press = (Button) Views.find(a, "سَبِّح");
        for (int i = 0; i < 3; i++) press.performClick();
        assertEquals("3", a.tCount.getText().toString());
        // Tapping the phrase moves to the next phrase and resets the current count to 0. The total
        // keeps the 3 taps.
        a.tDhikr.performClick();
        assertEquals("الحمد لله", a.tDhikr.getText().toString());
        assertEquals("0", a.tCount.getText().toString());
        press.performClick();
        Views.find(a, "تصفير").performClick();
        assertEquals("0", a.tCount.getText().toString());
        // After one more tap, the reset clears the current count while the total stays 3 + 1 = 4.
        assertEquals("الإجمالي: 4", a.tTotal.getText().toString());
        TasbeehActivity b = Robolectric.buildActivity(TasbeehActivity.class).setup().get();
        // A second instance shows the same total, so the total is stored rather than held only in
        // the first activity.
        assertEquals("الإجمالي: 4", b.tTotal.getText().toString());
    }

    @Test public void zakatIsTwoAndAHalfPercentAndRejectsBadAmounts() {
        ZakatActivity a = Robolectric.buildActivity(ZakatActivity.class).setup().get();
        EditText in = (EditText) Views.texts(a).stream().filter(t -> t instanceof EditText).findFirst().get();
        in.setText("100000"); Views.find(a, "احسب الزكاة").performClick();
        // 2.5% of 100000 is 2500, shown with grouping and two decimals.
        assertTrue(Views.shows(a, "الزكاة: 2,500.00"));
        in.setText("abc"); Views.find(a, "احسب الزكاة").performClick();
        assertTrue(Views.shows(a, "أدخل مبلغاً صحيحاً"));
        // Both non-numeric and empty input give the same error message.
        in.setText(""); Views.find(a, "احسب الزكاة").performClick();
        assertTrue(Views.shows(a, "أدخل مبلغاً صحيحاً"));
    }
}
