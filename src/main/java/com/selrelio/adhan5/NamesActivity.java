/*
 * Builds, once in onCreate, a scrolling page with a heading followed by each entry of NAMES,
 * numbered from 1 and centered. Nothing changes after creation, so the page has no state beyond
 * its views.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** أسماء الله الحسنى (99 اسماً) */
public class NamesActivity extends Activity {
    /**
     * Holds 99 entries. The display number of each comes from its array index plus one, so
     * reordering the array renumbers the list.
     */
    static final String[] NAMES = {
        "الله","الرحمن","الرحيم","الملك","القدوس","السلام","المؤمن","المهيمن",
        "العزيز","الجبار","المتكبر","الخالق","البارئ","المصور","الغفار","القهار",
        "الوهاب","الرزاق","الفتاح","العليم","القابض","الباسط","الخافض","الرافع",
        "المعز","المذل","السميع","البصير","الحكم","العدل","اللطيف","الخبير",
        "الحليم","العظيم","الغفور","الشكور","العلي","الكبير","الحفيظ","المقيت",
        "الحسيب","الجليل","الكريم","الرقيب","المجيب","الواسع","الحكيم","الودود",
        "المجيد","الباعث","الشهيد","الحق","الوكيل","القوي","المتين","الولي",
        "الحميد","المحصي","المبدئ","المعيد","المحيي","المميت","الحي","القيوم",
        "الواجد","الماجد","الواحد","الصمد","القادر","المقتدر","المقدم","المؤخر",
        "الأول","الآخر","الظاهر","الباطن","الوالي","المتعالي","البر","التواب",
        "المنتقم","العفو","الرؤوف","مالك الملك","ذو الجلال والإكرام","المقسط",
        "الجامع","الغني","المغني","المانع","الضار","النافع","النور","الهادي",
        "البديع","الباقي","الوارث","الرشيد","الصبور"
    };
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b); Cards.init(this); getWindow().setStatusBarColor(0xFF062A1D);
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels for the column padding, e.g. 24 px at density 2.
        int p = (int)(12 * getResources().getDisplayMetrics().density); col.setPadding(p,p,p,p);
        TextView h = mk("أسماء الله الحسنى", 22, 0xFFF6D98A); h.setGravity(Gravity.CENTER); col.addView(h);
        // Adds one centered row per entry in array order, e.g. index 0 shows as "1." and index 98
        // as "99.".
        for (int i=0;i<NAMES.length;i++) {
            TextView t = mk((i+1) + ". " + NAMES[i], 19, 0xFFF1EAD4);
            t.setGravity(Gravity.CENTER); t.setPadding(0,8,0,8); col.addView(t);
        }
        // The column sits inside a ScrollView because the rows are taller than a screen.
        ScrollView sv = new ScrollView(this); sv.addView(col); sv.setBackgroundColor(0xFF062A1D);
        setContentView(sv);
    }
    /**
     * Builds a bold label used for the heading and for every row.
     */
    TextView mk(String s, float sp, int c){TextView t=new TextView(this);t.setText(s);t.setTextSize(sp);t.setTextColor(c);t.setTypeface(Cards.bold(this));return t;}
}
