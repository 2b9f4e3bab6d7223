/*
 * Shows one Hijri month as a scrolling column: a title, previous and next buttons, and one row per
 * day with its weekday, Hijri day, Gregorian date, and the fajr and maghrib times. The month shown
 * is today's Hijri month moved by hOff. Each button changes hOff and calls paint, which clears the
 * column and rebuilds everything. To fill the rows, paint steps a Gregorian calendar from today
 * until it lands in the wanted month, backs up to that month's first day, then walks forward until
 * the month changes.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

/** تقويم شهري: أيام الشهر الهجري وأوقات الصلاة */
public class MonthActivity extends Activity {
    /**
     * Number of months away from the current Hijri month, starting at 0; onCreate never restores
     * it, so a recreated activity shows the current month again.
     */
    int hOff = 0;
    /**
     * Filled by paint, so onCreate must create it before calling paint.
     */
    LinearLayout col;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        Cards.init(this);
        getWindow().setStatusBarColor(0xFF062A1D);
        col = new LinearLayout(this);
        col.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels, e.g. 36 px at density 3.
        int p = (int)(12 * getResources().getDisplayMetrics().density); col.setPadding(p,p,p,p);
        ScrollView sv = new ScrollView(this); sv.addView(col); sv.setBackgroundColor(0xFF062A1D);
        setContentView(sv); paint();
    }

    void paint() {
        col.removeAllViews();
        Prefs pr = new Prefs(this);
        Calendar now = Calendar.getInstance();
        int[] tod = Pt.hijri(now, pr.hijriAdj());
        int hm = tod[1] + hOff, hy = tod[0];
        // Wraps the month into 1..12 and carries into the year, e.g. month 11 with hOff 3 gives
        // 14, then month 2 of the next year.
        while (hm > 12) { hm -= 12; hy++; }
        while (hm < 1) { hm += 12; hy--; }
        // رأس: عنوان الشهر + تنقل
        TextView title = mk("شهر " + Pt.HM[hm-1] + " " + hy + "هـ", 22, 0xFFF6D98A);
        title.setGravity(Gravity.CENTER); col.addView(title);
        LinearLayout nav = new LinearLayout(this);
        Button bPrev = btn("← السابق"), bNext = btn("التالي →");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
        bPrev.setLayoutParams(lp); bNext.setLayoutParams(lp);
        bPrev.setOnClickListener(v -> { hOff--; paint(); });
        bNext.setOnClickListener(v -> { hOff++; paint(); });
        nav.addView(bPrev); nav.addView(bNext); col.addView(nav);
        // أيام الشهر
        Calendar c = (Calendar)now.clone();
        // ابحث عن يوم يقع في الشهر الهجري المطلوب
        for (int i = 0; i < 400; i++) {
            int[] hh = Pt.hijri(c, pr.hijriAdj());
            if (hh[0]==hy && hh[1]==hm) break;
            // تحرّك يوماً
            if (hh[0]*12+hh[1] > hy*12+hm) c.add(Calendar.DAY_OF_YEAR, -1); else c.add(Calendar.DAY_OF_YEAR, 1);
        }
        while (Pt.hijri(c, pr.hijriAdj())[2] > 1) c.add(Calendar.DAY_OF_YEAR, -1); // بداية الشهر
        String[] days = {"الأحد","الاثنين","الثلاثاء","الأربعاء","الخميس","الجمعة","السبت"};
        // At most 31 rows; the loop also stops at the first day whose Hijri month differs.
        for (int i=0;i<31;i++) {
            int[] hh = Pt.hijri(c, pr.hijriAdj());
            if (hh[0]!=hy || hh[1]!=hm) break;
            Pt.Times t = Pt.compute(c, pr.lat(), pr.lng(), pr.method(), pr.asr(), pr.adjust());
            boolean today = hh[2]==tod[2] && hm==tod[1] && hy==tod[0];
            // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes days, which starts at
            // Sunday.
            TextView row = mk(days[c.get(Calendar.DAY_OF_WEEK)-1] + " " + hh[2]
                + "  •  " + c.get(Calendar.DATE) + "/" + (c.get(Calendar.MONTH)+1)
                + "   الفجر " + Pt.t12(t.get("fajr"))
                + "   المغرب " + Pt.t12(t.get("maghrib")), 15,
                today ? 0xFFF6D98A : 0xFFE8E0CC);
            row.setGravity(Gravity.CENTER); row.setPadding(0,10,0,10);
            if (today) row.setBackgroundColor(0xFF14563D);
            col.addView(row);
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        TextView note = mk("التاريخ الهجري حسابي وقد يختلف يوماً عن التقويم الرسمي، ويمكن ضبطه من الإعدادات (تعديل التاريخ الهجري).", 12, 0x99CFE8DB);
        note.setGravity(Gravity.CENTER); note.setPadding(0,16,0,8); col.addView(note);
    }
    /**
     * Builds a bold label used for the title, rows and note.
     */
    TextView mk(String s, float sp, int c){TextView t=new TextView(this);t.setText(s);t.setTextSize(sp);t.setTextColor(c);t.setTypeface(Cards.bold(this));return t;}
    Button btn(String s){Button b=new Button(this);b.setText(s);b.setTextSize(14);b.setTextColor(0xFFFFFFFF);b.setTypeface(Cards.bold(this));b.setBackgroundColor(0xFF0E5B3F);return b;}
}
