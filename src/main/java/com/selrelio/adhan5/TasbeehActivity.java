/*
 * A dhikr counter. The large button adds one to the current count and one to a lifetime total kept
 * in the "tasbeeh" preferences. Tapping the phrase moves to the next of the seven phrases and
 * resets the count. The current phrase and count live only in fields. The total is read from
 * preferences each time paint refreshes the three labels.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TasbeehActivity extends Activity {
    static final String[] ADHKAR = {
        "سبحان الله", "الحمد لله", "الله أكبر", "لا إله إلا الله",
        "أستغفر الله", "سبحان الله وبحمده", "لا حول ولا قوة إلا بالله"
    };
    /**
     * dhikr is the index into ADHKAR, and count is the taps since the last phrase change or reset.
     * Neither is written to preferences.
     */
    int dhikr = 0, count = 0;
    TextView tDhikr, tCount, tTarget, tTotal;
    SharedPreferences sp;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Cards.init(this);
        sp = getSharedPreferences("tasbeeh", MODE_PRIVATE);
        getWindow().setStatusBarColor(0xFF062A1D);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL); root.setPadding(pad, pad, pad, pad);
        sv.addView(root); sv.setBackgroundColor(0xFF062A1D); setContentView(sv);

        tDhikr = makeCenteredLabel(ADHKAR[dhikr], 34, 0xFFF6D98A); tDhikr.setTypeface(Cards.xbold(this));
        // Wraps from the last phrase back to the first and starts the count again at 0.
        tDhikr.setOnClickListener(v -> { dhikr = (dhikr + 1) % ADHKAR.length; count = 0; paint(); });
        tCount = makeCenteredLabel("0", 80, 0xFFFFFFFF); tCount.setTypeface(Cards.xbold(this));
        tTarget = makeCenteredLabel("الهدف ٣٣", 16, 0xB3FFFFFF);
        tTotal = makeCenteredLabel("", 16, 0xFFCFE8DB);

        Button btn = new Button(this); btn.setText("\u0633\u064e\u0628\u0650\u0651\u062d");
        btn.setTextSize(28); btn.setTextColor(0xFFFFFFFF);
        btn.setTypeface(Cards.bold(this)); btn.setBackgroundColor(0xFF0E5B3F);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, pad * 6);
        bp.setMargins(0, pad, 0, pad);
        btn.setLayoutParams(bp);
        btn.setOnClickListener(v -> {
            // A failed haptic call is swallowed so the tap is still counted.
            try {
                // رد لمسي خفيف عند كل تسبيحة
                v.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            } catch (Throwable ignored) {}
            count++;
            // Reads, adds one to and writes back the stored total on every tap. The reset button
            // below leaves it as it is.
            sp.edit().putInt("total", sp.getInt("total", 0) + 1).apply();
            // A longer buzz marks 33 and 100 only. The count keeps going past 100 without
            // wrapping, so 133 gives no buzz.
            if (count == 33 || count == 100) {
                try { ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(120); } catch (Throwable ignored) {}
            }
            paint();
        });

        Button reset = new Button(this); reset.setText("تصفير");
        reset.setTextSize(16); reset.setTextColor(0xFFFFFFFF);
        reset.setTypeface(Cards.bold(this)); reset.setBackgroundColor(0xFF8B0F1F);
        reset.setOnClickListener(v -> { count = 0; paint(); });

        TextView hint = makeCenteredLabel("اضغط على الذكر لتغييره", 13, 0x80FFFFFF);
        hint.setGravity(Gravity.CENTER);

        root.addView(tDhikr); root.addView(tCount); root.addView(tTarget);
        root.addView(btn); root.addView(reset); root.addView(tTotal); root.addView(hint);
        paint();
    }

    TextView makeCenteredLabel(String t, float sp, int color) {
        TextView tv = new TextView(this); tv.setText(t); tv.setTextSize(sp);
        tv.setTextColor(color); tv.setTypeface(Cards.bold(this)); tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Runs once at start and after every change.
     */
    void paint() {
        tDhikr.setText(ADHKAR[dhikr]); tCount.setText(String.valueOf(count));
        tTotal.setText("الإجمالي: " + sp.getInt("total", 0));
    }
}
