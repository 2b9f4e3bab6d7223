/*
 * Shows a full-screen prayer alert over the lock screen, with the whole layout built in code: a
 * rendered background card, the prayer name, a live clock and, when an iqama delay is passed in, a
 * countdown to it. onCreate reads the prayer and the iqama deadline from the launching intent. A
 * 500 ms tick then updates the clock and countdown, and it closes the screen 90 seconds after the
 * deadline. AdhanService's DONE broadcast swaps the stop button for one that records the prayer in
 * PrayerLog. onDestroy unregisters that receiver and cancels the tick.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdhanActivity extends Activity {
    String prayer, day;
    /**
     * Epoch-millisecond deadlines where 0 means unset, so the countdown and the auto-close stay
     * off until each is assigned.
     */
    long iqamaAt = 0, finishAt = 0;
    boolean adhanDone = false;
    final Handler h = new Handler();
    TextView clock, countdown, iqLabel;
    Button stop,close,logged;

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s);
        setShowWhenLocked(true);
        setTurnScreenOn(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent i = getIntent();
        prayer = i.getStringExtra("prayer");
        // Captured once, so logging uses the day the alert opened even if the button is tapped
        // later.
        day = PrayerLog.today();
        int iq = i.getIntExtra("iqama", 0);
        // Reference time of the alert; when the extra is absent the current time is used, so the
        // iqama is counted from opening.
        long t = i.getLongExtra("t", System.currentTimeMillis());
        // Converts minutes to ms in long arithmetic: iq = 15 puts iqamaAt 900000 ms after t, while
        // iq of 0 or less leaves iqamaAt at 0 and no countdown runs.
        if (iq > 0) iqamaAt = t + iq * 60000L;
        String pname = Pt.name(prayer);
        int[] th = Cards.theme(prayer);
        Cards.init(this);

        ImageView bg = new ImageView(this);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The card is drawn at 1080x1920 with no text parts, and CENTER_CROP fits it to whatever
        // shape the screen has.
        Bitmap bm = Cards.make(this, prayer, null, null, null, null, false, 1080, 1920);
        bg.setImageDrawable(new BitmapDrawable(getResources(), bm));

        ScrollView sv = new ScrollView(this);
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 28 dp to pixels, which is 84 px at density 3; the top padding is doubled to 168
        // px.
        int pad = (int) (28 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad * 2, pad, pad);
        sv.addView(box);

        TextView l1 = tv("حان الآن وقت صلاة", 24, Color.WHITE, true);
        TextView l2 = tv(pname, 64, th[3], true);
        l2.setTypeface(Cards.xbold(this));
        l2.setShadowLayer(18f, 0, 4f, 0x90000000);
        clock = tv("", 30, Color.WHITE, true);
        // Left blank when there is no iqama, so that row stays empty.
        iqLabel = tv(iqamaAt > 0 ? "الإقامة بعد" : "", 22, 0xEEFFFFFF, true);
        countdown = tv("", 56, Color.WHITE, true);
        countdown.setTypeface(Cards.xbold(this));
        box.addView(l1); box.addView(l2); box.addView(clock);
        box.addView(space(30)); box.addView(iqLabel); box.addView(countdown);
        box.addView(space(36));
        
        stop = btn("إيقاف الأذان", 0xFFB3261E);
        // Only asks the service to stop; the button swap happens when the service's DONE broadcast
        // arrives, and any exception from startService is swallowed.
        stop.setOnClickListener(v -> { try { startService(new Intent(this, AdhanService.class).setAction(AdhanService.STOP)); } catch (Throwable ignored) {} });

        logged = btn("سجّلت الصلاة ✓", 0xFF0B5D3B);
        logged.setVisibility(View.GONE);
        // Records the prayer for the day captured in onCreate, then disables the button so it
        // takes effect once.
        logged.setOnClickListener(v -> { PrayerLog.set(this, day, prayer, true); logged.setText("تم التسجيل ✓"); logged.setEnabled(false); });
        close = btn("إغلاق", 0xFF333333);
        close.setOnClickListener(v -> finish());
        
        box.addView(stop); box.addView(space(12)); box.addView(logged); box.addView(space(12)); box.addView(close);

        FrameLayout root = new FrameLayout(this);
        root.addView(bg, new FrameLayout.LayoutParams(-1, -1));
        root.addView(sv, new FrameLayout.LayoutParams(-1, -1));
        setContentView(root);

        // Pairs with the service sending DONE via setPackage, so the broadcast stays inside the
        // app.
        registerReceiver(done, new IntentFilter(AdhanService.DONE), RECEIVER_NOT_EXPORTED);
        // The first tick runs once the layout is set, and each tick reposts itself.
        h.post(tick);
    }

    // Sent by AdhanService when playback ends: swap the stop button for the log button
    final BroadcastReceiver done = new BroadcastReceiver() {
        @Override public void onReceive(Context c, Intent i) {
            adhanDone = true;
            if (stop != null) stop.setVisibility(View.GONE);
            if (logged != null) logged.setVisibility(View.VISIBLE);
        }
    };

    final Runnable tick = new Runnable() { public void run() {
        long now = System.currentTimeMillis();
        // Locale.US keeps Western digits; h:mm is 12-hour with no AM/PM.
        clock.setText(new SimpleDateFormat("h:mm", Locale.US).format(new Date(now)));
        if (iqamaAt > 0) {
            // Rounds up to whole seconds: 1500 ms left gives 2 and shows 00:02, while anything
            // from 0 down to -999 ms truncates to 0 and falls into the else branch.
            long left = (iqamaAt - now + 999) / 1000;
            if (left > 0) {
                iqLabel.setText("الإقامة بعد");
                // Minutes and seconds, e.g. left = 754 shows 12:34.
                countdown.setText(String.format(Locale.US, "%02d:%02d", left / 60, left % 60));
            } else {
                iqLabel.setText("حان وقت الإقامة");
                countdown.setText("تقبّل الله");
                // close the screen 90 seconds after iqama time is reached
                if (finishAt == 0) finishAt = now + 90*1000;
            }
        }
        // Checked outside the iqama branch; returning without reposting ends the loop.
        if (finishAt > 0 && now > finishAt) { finish(); return; }
        // Polling twice a second keeps the seconds display from lagging a whole second behind.
        h.postDelayed(this, 500);
    }};

    /**
     * Every label gets the Cards.bold typeface, and its size is in sp.
     */
    TextView tv(String s, float sp, int c, boolean center) {
        TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(c);
        t.setTypeface(Cards.bold(this)); if (center) t.setGravity(Gravity.CENTER); return t;
    }
    Button btn(String s, int bg) {
        Button b = new Button(this); b.setText(s); b.setTextSize(20); b.setTextColor(Color.WHITE); b.setTypeface(Cards.bold(this)); b.setBackgroundColor(bg);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each button spans the full width.
        b.setLayoutParams(new LinearLayout.LayoutParams(-1, -2)); return b;
    }
    /**
     * The height is in raw pixels, not dp.
     */
    View space(int h) { View v = new View(this); v.setLayoutParams(new LinearLayout.LayoutParams(1, h)); return v; }

    @Override protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered. Removing callbacks keeps
        // the tick from touching views or calling finish after destruction.
        try { unregisterReceiver(done); } catch (Throwable ignored) {}
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
