/*
 * Checks fixed expected results from compute, hijri, nearestCity, qibla, distanceKm, name and t12.
 * Times come back as epoch milliseconds and are read as local clock times in the Asia/Riyadh zone
 * through the day, minutes and near helpers, so each time expectation allows two minutes either
 * way. Differences between two results are compared directly in milliseconds.
 */
package com.selrelio.adhan5;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

public class PtTest {
    static final TimeZone RIYADH = TimeZone.getTimeZone("Asia/Riyadh");

    /**
     * Builds 10:00 local time on the given date. The month m is 1-based and is shifted to
     * Calendar's 0-based month. clear() runs first so that no seconds or milliseconds from the
     * current time remain in the instant.
     */
    static Calendar day(int y, int m, int d) { Calendar c = Calendar.getInstance(RIYADH); c.clear(); c.set(y, m - 1, d, 10, 0); return c; }
    /**
     * Converts an instant to minutes after local midnight in the same zone; for example 17:41
     * gives 17 * 60 + 41 = 1061, which is the value near compares.
     */
    static int minutes(long ms) { Calendar c = Calendar.getInstance(RIYADH); c.setTimeInMillis(ms); return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE); }
    /**
     * Passes when the time under key k is within 2 minutes of hh:mm. The key is also the failure
     * message, so a failing prayer is named.
     */
    static void near(String k, int hh, int mm, Pt.Times t) { assertEquals(k, hh * 60 + mm, minutes(t.get(k)), 2); }

    @Test public void timesMatchReferenceAndFollowMethodRamadanAsrAndAdjustment() {
        Pt.Times mk = Pt.compute(day(2026, 12, 16), 21.4225, 39.8262, "ummAlQura", "shafi", null);
        near("fajr", 5, 30, mk); near("sunrise", 6, 51, mk); near("dhuhr", 12, 16, mk);
        near("asr", 15, 20, mk); near("maghrib", 17, 41, mk); near("isha", 19, 11, mk);
        // With ummAlQura on this day the Isha gap is exactly 90 minutes, so it is checked in
        // milliseconds with no tolerance.
        assertEquals(90 * 60000L, mk.get("isha") - mk.get("maghrib"));
        Pt.Times km = Pt.compute(day(2026, 6, 21), 18.3, 42.7292, "ummAlQura", "shafi", null);
        near("fajr", 4, 9, km); near("sunrise", 5, 34, km); near("dhuhr", 12, 11, km);
        near("asr", 15, 34, km); near("maghrib", 18, 48, km); near("isha", 20, 18, km);
        // Ramadan: Isha two hours after Maghrib.
        Pt.Times ram = Pt.compute(day(2027, 2, 15), 21.4225, 39.8262, "ummAlQura", "shafi", null);
        // The same method on this day gives a fixed gap of 120 minutes instead of 90.
        assertEquals(120 * 60000L, ram.get("isha") - ram.get("maghrib"));
        near("isha", 20, 18, ram);
        // An angle method: Egypt's 19.5° Fajr is earlier and its Isha is by angle, not 90 minutes.
        Pt.Times eg = Pt.compute(day(2026, 12, 16), 21.4225, 39.8262, "egypt", "shafi", null);
        // An angle of 19.5° must move Fajr more than 3 minutes (180000 ms) earlier than the
        // ummAlQura Fajr at the same place and day.
        assertTrue(eg.get("fajr") < mk.get("fajr") - 3 * 60000L);
        // Converts the gap to fractional minutes and accepts 72 to 82.
        assertEquals(77, (eg.get("isha") - eg.get("maghrib")) / 60000.0, 5);
        // Hanafi Asr comes later (two shadow lengths); the rest is unchanged.
        Pt.Times hn = Pt.compute(day(2026, 12, 16), 21.4225, 39.8262, "ummAlQura", "hanafi", null);
        // The hanafi Asr must fall 30 to 50 minutes after the shafi Asr; Dhuhr on the next line
        // must be identical.
        assertEquals(40, (hn.get("asr") - mk.get("asr")) / 60000.0, 10);
        assertEquals(mk.get("dhuhr"), hn.get("dhuhr"));
        // The adjustment map is keyed by prayer and holds whole minutes: +3 moves Maghrib 180000
        // ms later and -2 moves Fajr 120000 ms earlier. Asr has no entry, so it must not move.
        Map<String, Integer> adj = new HashMap<>(); adj.put("maghrib", 3); adj.put("fajr", -2);
        Pt.Times ad = Pt.compute(day(2026, 12, 16), 21.4225, 39.8262, "ummAlQura", "shafi", adj);
        assertEquals(3 * 60000L, ad.get("maghrib") - mk.get("maghrib"));
        assertEquals(-2 * 60000L, ad.get("fajr") - mk.get("fajr"));
        assertEquals(mk.get("asr"), ad.get("asr"));
    }

    @Test public void hijriFollowsUmmAlQuraAndItsAdjustment() {
        // The second argument is a day offset: 0 gives day 7 of month 7, and 2 gives day 9 of the
        // same month.
        assertArrayEquals(new int[]{1448, 7, 7}, Pt.hijri(day(2026, 12, 16), 0));
        assertArrayEquals(new int[]{1448, 7, 9}, Pt.hijri(day(2026, 12, 16), 2));
        // Six days earlier with an offset of -1, the result crosses back into month 6 and gives
        // its day 29.
        assertArrayEquals(new int[]{1448, 6, 29}, Pt.hijri(day(2026, 12, 10), -1));
        assertEquals("رجب", Pt.HM[6]);
    }

    @Test public void nearestCityOnlyWithinTheRadius() {
        // The third argument is a radius in km. Two nearby points resolve to two different cities,
        // and a point far from every listed city gives null.
        assertEquals("خميس مشيط", Pt.nearestCity(18.31, 42.74, 120));
        assertEquals("أبها", Pt.nearestCity(18.22, 42.50, 120));
        assertNull(Pt.nearestCity(30.0444, 31.2357, 120));
    }

    @Test public void qiblaAndDistance() {
        // Qibla bearings are in degrees with a tolerance of 0.2. The distances are in km with
        // tolerances of 2 and 3.
        assertEquals(319.3, Pt.qibla(18.3, 42.7292), 0.2);
        assertEquals(461, Pt.distanceKm(18.3, 42.7292), 2);
        assertEquals(136.1, Pt.qibla(30.0444, 31.2357), 0.2);
        assertEquals(1287, Pt.distanceKm(30.0444, 31.2357), 3);
    }

    @Test public void namesAndTwelveHourClock() {
        assertEquals("المغرب", Pt.name("maghrib")); assertEquals("الشروق", Pt.name("sunrise"));
        // The default zone is switched so that t12 formats in the Riyadh zone. The finally block
        // restores it so that later tests keep the old zone.
        TimeZone old = TimeZone.getDefault(); TimeZone.setDefault(RIYADH);
        try {
            Calendar c = day(2026, 12, 16); c.set(Calendar.HOUR_OF_DAY, 17); c.set(Calendar.MINUTE, 43);
            assertEquals("5:43 م", Pt.t12(c.getTimeInMillis()));
            c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 5);
            assertEquals("12:05 ص", Pt.t12(c.getTimeInMillis()));
        } finally { TimeZone.setDefault(old); }
    }
}
