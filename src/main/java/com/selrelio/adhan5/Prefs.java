/*
 * Typed accessors over the private "sched" preferences, each with a built-in default. Latitude and
 * longitude are kept as strings and parsed on every read. setLoc writes the city and both
 * coordinates in one edit so they change together. Per-item values use prefixed keys ("on_",
 * "iq_", "adj_").
 */
package com.selrelio.adhan5;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class Prefs {
    public final SharedPreferences sp;
    public Prefs(Context c){ sp=c.getSharedPreferences("sched",Context.MODE_PRIVATE); }
    /**
     * Stored through String.valueOf in setLoc so it parses back exactly; a non-numeric stored
     * string would make parseDouble throw.
     */
    public double lat(){ return Double.parseDouble(sp.getString("lat","18.3")); }
    public double lng(){ return Double.parseDouble(sp.getString("lng","42.7292")); }
    public String city(){ return sp.getString("city","خميس مشيط"); }
    public void setLoc(String c,double lat,double lng){ sp.edit().putString("city",c).putString("lat",String.valueOf(lat)).putString("lng",String.valueOf(lng)).apply(); }
    public String method(){ return sp.getString("method","ummAlQura"); }
    public String asr(){ return sp.getString("asr","shafi"); }
    public String mode(){ return sp.getString("mode","full"); }
    /**
     * Every key is enabled until explicitly turned off.
     */
    public boolean on(String k){ return sp.getBoolean("on_"+k,true); }
    public boolean iqOn(){ return sp.getBoolean("iqOn",true); }
    /**
     * Defaults are 25 for "fajr", 10 for "maghrib" and 20 for any other key.
     */
    public int iq(String p){ return sp.getInt("iq_"+p, "fajr".equals(p)?25:("maghrib".equals(p)?10:20)); }
    public boolean kahf(){ return sp.getBoolean("kahf",true); }
    public boolean ongoing(){ return sp.getBoolean("ongoing",true); }
    /**
     * Clamped to 0..100, so a stored 130 reads as 100 and -5 as 0.
     */
    public int vol(){ return Math.max(0,Math.min(100,sp.getInt("vol",100))); }
    public int hijriAdj(){ return sp.getInt("hijriAdj",0); }
    public String theme(){ return sp.getString("theme","emerald"); }
    /**
     * Only "midnight" and "onyx" get their own colour; "emerald" and any unknown name share the
     * last one.
     */
    public int bg(){ String t=theme(); return "midnight".equals(t)?0xFF0A1428: "onyx".equals(t)?0xFF0B0B0B: 0xFF062A1D; }
    public String voice(){ return sp.getString("voice","madinah"); }
    // صوت منفصل لأذان الفجر
    public String fajrVoice(){ return sp.getString("fajrVoice","fajr"); }
    // أوّل تشغيل — لعرض شرائح الإعداد.
    public boolean onboarded(){ return sp.getBoolean("onboarded",false); }
    public void setOnboarded(){ sp.edit().putBoolean("onboarded",true).apply(); }
    /**
     * Builds a fresh map on each call with one entry per Pt.KEYS element, 0 when not set.
     */
    public Map<String,Integer> adjust(){ Map<String,Integer> m=new HashMap<>(); for(String k:Pt.KEYS) m.put(k,sp.getInt("adj_"+k,0)); return m; }
}
