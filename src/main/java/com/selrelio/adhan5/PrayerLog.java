/*
 * Records which prayers were marked as done on each day, as one JSON string stored under "log" in
 * the "plog" preferences. The object maps yyyyMMdd dates to inner objects of prayer key to 1.
 * Every set rereads, edits and rewrites the whole string.
 */
package com.selrelio.adhan5;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

// سجلّ "صليت" — حالة بسيطة قابلة للاستخدام في الإحصائيات
public class PrayerLog {
    static String all(Context c){ return c.getSharedPreferences("plog",0).getString("log","{}"); }
    public static boolean has(Context c, String ymd, String k){
        // A missing day, a missing key or unparsable JSON all count as not done.
        try { return new JSONObject(all(c)).getJSONObject(ymd).optInt(k,0)==1; } catch(Exception e){return false;}
    }
    public static void set(Context c, String ymd, String k, boolean v){
        try {
            JSONObject o = new JSONObject(all(c));
            JSONObject d = o.optJSONObject(ymd); if (d==null) d=new JSONObject();
            // Clearing removes the key instead of storing 0, but the day object stays, even when
            // it is empty.
            if (v) d.put(k,1); else d.remove(k);
            o.put(ymd,d);
            // نُبقي آخر 400 يوم
            if (o.length()>400){
                ArrayList<String> ks = new ArrayList<>(); for (Iterator<String> it=o.keys(); it.hasNext();) ks.add(it.next());
                // yyyyMMdd keys sort by string order in date order, so removing the first size
                // minus 400 drops the oldest days; with 403 days, 3 are removed.
                Collections.sort(ks); for (int i=0; i<ks.size()-400; i++) o.remove(ks.get(i));
            }
            c.getSharedPreferences("plog",0).edit().putString("log",o.toString()).apply();
        } catch(Exception ignored){}
    }
    /**
     * Uses the device time zone; Locale.US keeps the digits ASCII so the keys match across
     * locales.
     */
    public static String today(){ return new SimpleDateFormat("yyyyMMdd",Locale.US).format(new Date()); }
    public static int todayCount(Context c){ String t=today(); int n=0; for(String k: Pt.PRAYERS) if(has(c,t,k)) n++; return n; }
}
