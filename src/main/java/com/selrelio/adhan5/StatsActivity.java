/*
 * Shows prayer-log counts for today, the last 7 and 30 days, the last 400 days in all, and the run
 * of full days. It walks day keys in yyyyMMdd form backward from today. For each day it asks
 * PrayerLog.has about each of the five prayers and adds up the results. The screen is built in
 * code as labels inside a ScrollView.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StatsActivity extends Activity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Cards.init(this);
        getWindow().setStatusBarColor(0xFF062A1D);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        ScrollView sv = new ScrollView(this); sv.addView(root);
        sv.setBackgroundColor(0xFF062A1D);
        setContentView(sv);

        TextView t = makeStatLabel("سجل الصلوات", 22, 0xFFF6D98A); t.setGravity(Gravity.CENTER);
        root.addView(t);

        // Locale.US keeps the key digits fixed no matter what the device language is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar c = Calendar.getInstance();
        int w7 = 0, m30 = 0, total = 0, consecPerfect = 0;
        boolean streak = true;
        // Each pass handles one day, with i=0 as today, then steps back one day. The windows count
        // from today, so the last 7 days are i=0 to 6.
        for (int i = 0; i < 400; i++) {
            String key = sdf.format(c.getTime());
            int done = 0;
            for (String pr : Pt.PRAYERS) if (PrayerLog.has(this, key, pr)) done++;
            if (i < 7) w7 += done;
            if (i < 30) m30 += done;
            total += done;
            // Today is left out so a day still in progress can't break the run. Counting starts
            // with yesterday and stops at the first day with fewer than 5. For example, 5, 5, 4
            // going back gives 2.
            if (i > 0) { if (streak && done == 5) consecPerfect++; else streak = false; }
            c.add(Calendar.DAY_OF_YEAR, -1);
        }
        // Today's figure comes from PrayerLog.todayCount, not from the loop's count for i=0.
        root.addView(makeStatLabel("اليوم: " + PrayerLog.todayCount(this) + " من 5", 19, 0xFFFFFFFF));
        root.addView(makeStatLabel("آخر 7 أيام: " + w7 + " من 35", 19, 0xFFFFFFFF));
        root.addView(makeStatLabel("آخر 30 يوماً: " + m30 + " من 150", 19, 0xFFFFFFFF));
        root.addView(makeStatLabel("أيام متتالية كاملة (5/5): " + consecPerfect, 19, 0xFFF6D98A));
        root.addView(makeStatLabel("المجموع الكلي: " + total + " صلاة", 19, 0xFFFFFFFF));

        TextView h = makeStatLabel("سجّل صلاتك بالضغط على اسمها في الشاشة الرئيسية.", 13, 0x99CFE8DB);
        h.setGravity(Gravity.CENTER); h.setPadding(0, 20, 0, 0);
        root.addView(h);
    }

    TextView makeStatLabel(String s, float sp, int color) {
        TextView t = new TextView(this); t.setText(s); t.setTextSize(sp); t.setTextColor(color);
        t.setTypeface(Cards.bold(this)); t.setGravity(Gravity.CENTER); t.setPadding(0, 12, 0, 12);
        return t;
    }
}
