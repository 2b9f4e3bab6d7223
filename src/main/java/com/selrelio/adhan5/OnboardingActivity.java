/*
 * Runs a three-page first-launch flow that is built in code: a welcome page, a
 * notification-permission page and a location page. show(p, anim) clears the single FrameLayout
 * holder and rebuilds the page for index p. The permission request codes 7 and 9 link the button
 * taps to onRequestPermissionsResult, which moves the flow on. The location path goes locate, then
 * useLast, then finishOk. finishOk stores the onboarded flag through the shared Prefs instance and
 * closes the activity, so the flow ends there whether or not a location was saved.
 */
package com.selrelio.adhan5;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

// الإعداد لأول مرة — 3 صفحات: مرحبًا / الإشعارات / الموقع (لمرة واحدة فقط).
public class OnboardingActivity extends Activity {
    /**
     * holder is the only content view and is emptied on every page change; page records the index
     * last shown; prefs is created in onCreate before any page can call setLoc or setOnboarded.
     */
    TextView dots; FrameLayout holder; int page; Prefs prefs;

    @Override protected void onCreate(Bundle s) {
        super.onCreate(s); prefs = new Prefs(this);
        getWindow().setStatusBarColor(0xFF07120D);
        getWindow().setNavigationBarColor(0xFF07120D);
        Cards.init(this);
        // The first page appears without the slide-in animation.
        holder = new FrameLayout(this); setContentView(holder); show(0, false);
    }

    TextView makeTextView(String t,float sp,int col,boolean xb){TextView v=new TextView(this);v.setText(t);v.setTextSize(sp);v.setTextColor(col);v.setGravity(Gravity.CENTER);v.setTypeface(xb?Cards.xbold(this):Cards.bold(this));return v;}
    /**
     * Any p other than 0 or 1 falls into the else branch and builds the location page, so 2 is the
     * only other index used.
     */
    void show(int p, boolean anim) {
        page = p; holder.removeAllViews();
        // This converts 20 dp to pixels, e.g. density 2.75 gives 55 px; it is reused for padding,
        // margins and the dot spacing.
        int dp = (int)(getResources().getDisplayMetrics().density*20);
        LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL); col.setGravity(Gravity.CENTER);
        col.setPadding(dp,dp,dp,dp);
        GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{ p==0?0xFF0E5B3F : p==1?0xFF14337A : 0xFF7C4A03, 0xFF07120D });
        col.setBackground(bg);
        String dots = p==0 ? "● ○ ○" : p==1 ? "○ ● ○" : "○ ○ ●";
        TextView dv = makeTextView(dots, 18, 0xFFF6D98A, false); dv.setLetterSpacing(.3f);
        // -2 is WRAP_CONTENT; the indicator gets one unit of space above it and two below, before
        // the button.
        LinearLayout.LayoutParams dotsLp = new LinearLayout.LayoutParams(-2,-2); dotsLp.setMargins(0,dp,0,dp*2);
        dv.setLayoutParams(dotsLp);

        if (p == 0) {
            col.addView(makeTextView("☪",96,0xFFF6D98A,false));
            col.addView(makeTextView("المؤذن الفاخر",40,0xFFFFFFFF,true));
            TextView t = makeTextView("مواقيت دقيقة، أذان بصوت المسجد النبوي،\nإشعارات فاخرة بألوان كل صلاة،\nبوصلة قبلة وأذكار وإحصائيات",18,0xE6FFFFFF,false);
            t.setLineSpacing(0,1.3f);
            LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(-2,-2); tp.setMargins(0,dp,0,0);
            t.setLayoutParams(tp);
            col.addView(t);
            col.addView(dv);
            col.addView(btn("ابدأ", v-> { tap(v); show(1,true); }));
        } else if (p == 1) {
            col.addView(makeTextView("🔔",80,0xFFC9D8FF,false));
            col.addView(makeTextView("تنبيهات الأذان",32,0xFFFFFFFF,true));
            col.addView(makeTextView("اسمح بالإشعارات ليصلك الأذان\nوالعد التنازلي في وقتها",18,0xE6FFFFFF,false));
            col.addView(dv);
            col.addView(btn("السماح بالإشعارات", v-> {
                tap(v);
                // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices
                // skip the request and advance at once; on newer ones request code 7 advances in
                // the callback.
                if (Build.VERSION.SDK_INT>=33) requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"},7);
                else show(2,true);
            }));
            TextView skip = makeTextView("لاحقاً",15,0x99FFFFFF,false); skip.setPadding(dp,dp,dp,dp);
            skip.setOnClickListener(v2->{tap(v2);show(2,true);});
            col.addView(skip);
        } else {
            col.addView(makeTextView("📍",80,0xFFFFD9A0,false));
            col.addView(makeTextView("موقعك",32,0xFFFFFFFF,true));
            col.addView(makeTextView("حدّد مدينتك لحساب المواقيت بدقة.\nيمكنك تغييرها لاحقاً من الإعدادات",18,0xE6FFFFFF,false));
            col.addView(dv);
            col.addView(btn("استخدم موقعي الحالي", v-> { tap(v); locate(); }));
            TextView later = makeTextView("اختيار مدينة لاحقاً",15,0x99FFFFFF,false); later.setPadding(dp,dp,dp,dp);
            later.setOnClickListener(v2->{tap(v2);finishOk();});
            col.addView(later);
        }
        holder.addView(col);
        // The new page starts invisible and 60 px to the right, then fades and slides into place
        // over 400 ms.
        if (anim) { col.setAlpha(0f); col.setTranslationX(60f); col.animate().alpha(1f).translationX(0).setDuration(400).start(); }
    }

    Button btn(String t, View.OnClickListener l) {
        Button b = new Button(this); b.setText(t); b.setTextSize(18); b.setTextColor(0xFF1A1405); b.setTypeface(Cards.xbold(this));
        GradientDrawable g = new GradientDrawable(); g.setCornerRadius(40); g.setColor(0xFFF6D98A); b.setBackground(g);
        // -1 is MATCH_PARENT, so the button spans the padded column width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1,-2); lp.setMargins(0,(int)(getResources().getDisplayMetrics().density*20),0,0);
        b.setLayoutParams(lp); b.setOnClickListener(l); return b;
    }

    /**
     * Only fine location is checked; if it is missing, both fine and coarse are requested under
     * code 9 and the flow continues from onRequestPermissionsResult. An exception here still ends
     * onboarding.
     */
    void locate() {
        try {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION},9);
                return;
            }
            useLast();
        } catch (Throwable t) { finishOk(); }
    }
    void useLast() {
        try {
            LocationManager lm=(LocationManager)getSystemService(LOCATION_SERVICE);
            // Only cached fixes are read, GPS first and then network; no new fix is requested, so
            // g stays null when neither provider has one.
            Location g=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if(g==null) g=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // The coordinates are saved even when no city name comes back, with a generic label
            // standing in for the name.
            if(g!=null){ String city=Pt.nearestCity(g.getLatitude(),g.getLongitude(),120); prefs.setLoc(city==null?"موقعي الحالي":city,g.getLatitude(),g.getLongitude());
                Toast.makeText(this,"تم تحديد موقعك",Toast.LENGTH_SHORT).show(); }
        } catch (Throwable ignored) {}
        // This runs after success, when no fix was found and after any exception, so the location
        // step always completes onboarding.
        finishOk();
    }
    @Override public void onRequestPermissionsResult(int rc,String[] p,int[] g){
        // The grant results are not read: code 7 advances even if the user denies, and code 9 goes
        // to useLast, where a denied permission makes getLastKnownLocation throw a
        // SecurityException that is caught before finishOk.
        if(rc==7) show(2,true); else if(rc==9) useLast();
    }
    void finishOk(){ prefs.setOnboarded(); finish(); overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out); }
    /**
     * Haptic failures are ignored so a tap handler never aborts.
     */
    static void tap(View v){try{v.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY);}catch(Throwable ignore){}}
}
