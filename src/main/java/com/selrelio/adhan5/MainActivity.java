/*
 * Shows the home screen and rebuilds it from stored settings each time the activity resumes.
 * onResume calls apply, which reschedules alarms through Scheduler, kicks NextService and then
 * calls paint. paint discards every view in the column and lays it out again: a sky header from
 * HeroView with the next prayer and its countdown, a tappable city line, one row per prayer with
 * its time and logged mark, and buttons that open the other screens. Choosing a listed city or a
 * located fix saves it through Prefs and calls apply again, so the alarms and the screen follow
 * the new place.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** الشاشة الرئيسية: السماء والصلاة القادمة، المدينة، صلوات اليوم، وأزرار بقية الشاشات. */
public class MainActivity extends Activity {
    /**
     * prefs is read on every paint. col is the vertical column inside the ScrollView, which paint
     * empties and refills. pad is 14 dp converted to pixels, so 28 px at density 2.
     */
    Prefs prefs; LinearLayout col; int pad;

    /**
     * onCreate only builds the empty scroll column; nothing is drawn until onResume runs apply,
     * which always follows onCreate.
     */
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); prefs = new Prefs(this); Cards.init(this);
        pad = (int) (14 * getResources().getDisplayMetrics().density);
        ScrollView sv = new ScrollView(this); col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
        sv.addView(col); setContentView(sv);
        // The onboarding screen opens on top without finishing this one, so returning from it
        // resumes this activity and apply picks up what onboarding saved.
        if (!prefs.onboarded()) startActivity(new Intent(this, OnboardingActivity.class));
    }

    /** Applies what settings or onboarding saved: alarms anew, the ongoing notification, the screen. */
    @Override protected void onResume() { super.onResume(); apply(); }
    void apply() {
        // A failure to set alarms, such as a SecurityException when exact alarms are refused, only
        // shows a toast, so the ongoing notification and the screen are still brought up.
        try { Scheduler.reschedule(this); } catch (RuntimeException e) { Toast.makeText(this, "تعذّر ضبط المنبّهات", Toast.LENGTH_LONG).show(); }
        NextService.kick(this); paint();
    }

    void paint() {
        // The colour goes on the ScrollView that holds col as well as on the status bar.
        col.removeAllViews(); ((View) col.getParent()).setBackgroundColor(prefs.bg()); getWindow().setStatusBarColor(prefs.bg());
        long now = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        Pt.Times today = Pt.compute(c, prefs.lat(), prefs.lng(), prefs.method(), prefs.asr(), prefs.adjust());
        // c is moved back a day only after today's times are taken from it; swapping these steps
        // would compute both sets for yesterday.
        c.add(Calendar.DAY_OF_YEAR, -1);
        Pt.Times yday = Pt.compute(c, prefs.lat(), prefs.lng(), prefs.method(), prefs.asr(), prefs.adjust());
        NextService.Next nx = NextService.findNext(this);

        FrameLayout top = new FrameLayout(this);
        HeroView hero = new HeroView(this);
        top.addView(hero, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout mid = new LinearLayout(this); mid.setOrientation(LinearLayout.VERTICAL); mid.setGravity(Gravity.CENTER);
        // With no next prayer the hero keeps its default state and the centre column stays empty.
        if (nx != null) {
            // The previous prayer is the latest one already past, today's or else yesterday's Isha.
            long prev = yday.get("isha");
            // PRAYERS runs in time order, so the last time not after now wins; before today's Fajr
            // none qualifies and yesterday's Isha stays.
            for (String k : Pt.PRAYERS) if (today.get(k) <= now) prev = today.get(k);
            long rem = nx.t - now;
            // Red from ten minutes (600000 ms) before the prayer onwards.
            boolean red = rem <= 10 * 60 * 1000L;
            boolean night = now < today.get("sunrise") || now >= today.get("maghrib");
            // HeroView takes the three gradient colours of the theme, not its accent.
            hero.setState(Arrays.copyOf(red ? Cards.redTheme() : Cards.theme(nx.key), 3), night ? 1f : 0f, night ? 2 : 1, 0.22f,
                (float) (now - prev) / Math.max(1, nx.t - prev), red);
            mid.addView(lbl("الصلاة القادمة", 15, 0xE6FFFFFF));
            TextView n = lbl(Pt.name(nx.key), 40, 0xFFFFFFFF); n.setTypeface(Cards.xbold(this)); mid.addView(n);
            mid.addView(lbl(Pt.t12(nx.t), 22, 0xFFF6D98A));
            // rem is split into whole hours and minutes, with seconds dropped: 5,430,000 ms gives
            // "بقي 1:30".
            mid.addView(lbl(String.format(Locale.US, "بقي %d:%02d", rem / 3600000L, (rem % 3600000L) / 60000L), 17, 0xFFFFFFFF));
        }
        top.addView(mid, new FrameLayout.LayoutParams(-1, -1));
        // The header is 260 dp tall, with the label column stacked over the full-size hero.
        col.addView(top, new LinearLayout.LayoutParams(-1, (int) (260 * getResources().getDisplayMetrics().density)));

        TextView city = lbl("📍 " + prefs.city(), 18, 0xFFF6D98A); city.setPadding(pad, pad, pad, pad);
        city.setOnClickListener(v -> { tap(v); pickCity(); });
        col.addView(city);

        // The day is taken once per paint, so every row's tap toggles the same day's entry.
        String day = PrayerLog.today();
        for (String k : Pt.PRAYERS) {
            // done is read at paint time; because each toggle repaints, the value captured by the
            // click listener matches what is stored.
            boolean done = PrayerLog.has(this, day, k);
            LinearLayout r = new LinearLayout(this); r.setGravity(Gravity.CENTER_VERTICAL); r.setPadding(pad, pad / 2, pad, pad / 2);
            if (nx != null && k.equals(nx.key)) r.setBackgroundColor(0x33F6D98A);
            TextView t = lbl((done ? "✓ " : "") + Pt.name(k), 19, done ? 0xFF7FD1A8 : 0xFFFFFFFF); t.setGravity(Gravity.START);
            // Zero width with weight 1 lets the name take the space the time leaves, so the times
            // line up at the end of each row.
            t.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1));
            // Tapping the name logs today's prayer; tapping again unlogs it.
            t.setOnClickListener(v -> { tap(v); PrayerLog.set(this, day, k, !done); paint(); });
            TextView tm = lbl(Pt.t12(today.get(k)), 19, 0xFFE8E0CC); tm.setPadding(pad, 0, pad, 0);
            r.addView(t); r.addView(tm); col.addView(r);
        }

        // Each entry pairs a button label with the activity class it starts; MainActivityTest
        // walks the same table.
        Object[][] screens = {{"الإعدادات", SettingsActivity.class}, {"التقويم الشهري", MonthActivity.class},
            {"القبلة", QiblaActivity.class}, {"الأذكار", AdhkarActivity.class}, {"أسماء الله الحسنى", NamesActivity.class},
            {"الإحصائيات", StatsActivity.class}, {"التسبيح", TasbeehActivity.class}, {"الزكاة", ZakatActivity.class}};
        for (Object[] s : screens) {
            Button bt = new Button(this); bt.setText((String) s[0]); bt.setTextSize(16); bt.setTextColor(0xFFFFFFFF);
            bt.setTypeface(Cards.bold(this)); bt.setBackgroundColor(0xFF0E5B3F);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2); lp.setMargins(pad, pad / 3, pad, pad / 3); bt.setLayoutParams(lp);
            bt.setOnClickListener(v -> { tap(v); startActivity(new Intent(this, (Class<?>) s[1])); });
            col.addView(bt);
        }
    }

    /**
     * Every label is centred and bold; sp is the text size and c an ARGB colour.
     */
    TextView lbl(String s, float sp, int c) { TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(c);
        t.setTypeface(Cards.bold(this)); t.setGravity(Gravity.CENTER); return t; }

    void pickCity() {
        // The list has one more entry than CITIES: item 0 is automatic location, so item i stands
        // for CITIES[i - 1].
        String[] names = new String[Pt.CITIES.length + 1]; names[0] = "تحديد موقعي تلقائياً";
        for (int i = 0; i < Pt.CITIES.length; i++) names[i + 1] = Pt.CITIES[i][0];
        new AlertDialog.Builder(this).setTitle("اختر المدينة").setItems(names, (d, i) -> {
            if (i == 0) { locate(); return; }
            // Latitude and longitude are parsed from the table strings before saving, then apply
            // reschedules and repaints for the new place.
            String[] c = Pt.CITIES[i - 1]; prefs.setLoc(c[0], Double.parseDouble(c[1]), Double.parseDouble(c[2])); apply();
        }).show();
    }
    void locate() {
        // When fine location is missing, both fine and coarse are asked for under request code 9,
        // and the fix is read later in onRequestPermissionsResult.
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 9);
            return;
        }
        useLast();
    }
    /** Reads the cached fix, GPS first then network, as OnboardingActivity does. */
    void useLast() {
        // A SecurityException from the location service, for example when permission is gone by
        // the time the fix is read, ends in the same toast as having no fix.
        try {
            LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
            Location g = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (g == null) g = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (g == null) { Toast.makeText(this, "تعذّر تحديد الموقع", Toast.LENGTH_SHORT).show(); return; }
            // Within 120 km the nearest table city names the place; farther away a generic label
            // is used, and the exact fix is saved either way. A fix at 18.22, 42.50 is about 0.7
            // km from أبها and about 26 km from خميس مشيط, so أبها is stored.
            String city = Pt.nearestCity(g.getLatitude(), g.getLongitude(), 120);
            prefs.setLoc(city == null ? "موقعي الحالي" : city, g.getLatitude(), g.getLongitude()); apply();
        } catch (SecurityException e) { Toast.makeText(this, "تعذّر تحديد الموقع", Toast.LENGTH_SHORT).show(); }
    }
    @Override public void onRequestPermissionsResult(int rc, String[] p, int[] g) {
        // Only the first result, fine location, is checked, and the code must match the 9 used in
        // locate.
        if (rc == 9 && g.length > 0 && g[0] == PackageManager.PERMISSION_GRANTED) useLast();
    }

    static void tap(View v) { OnboardingActivity.tap(v); }
}
