/*
 * Computes prayer times offline from a date, coordinates, a calculation method, an Asr school and
 * per-prayer minute shifts. It also gives the Umm al-Qura Hijri date, the Qibla bearing, the
 * distance to the Kaaba and the nearest listed city. compute picks the method row, turns the date
 * into a Julian day and finds each time twice: noon comes from the equation of time in sun, and
 * the other times come from angleTime, which turns a solar depression angle into an hour angle
 * around that noon. The hour results are then added to UTC midnight of the date and shifted by the
 * stored minutes.
 */
package com.selrelio.adhan5;

import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/** مواقيت الصلاة فلكياً (بلا إنترنت)، التاريخ الهجري الحسابي، واتجاه القبلة. */
public class Pt {
    /**
     * KEYS fixes the index order of Times.ms and NAMES; PRAYERS is the same order without sunrise.
     */
    public static final String[] KEYS = {"fajr","sunrise","dhuhr","asr","maghrib","isha"};
    public static final String[] PRAYERS = {"fajr","dhuhr","asr","maghrib","isha"};
    static final String[] NAMES = {"الفجر","الشروق","الظهر","العصر","المغرب","العشاء"};
    /**
     * HM[0] is Hijri month 1, so a month m returned by hijri is named by HM[m - 1].
     */
    public static final String[] HM = {"محرم","صفر","ربيع الأول","ربيع الآخر","جمادى الأولى","جمادى الآخرة",
        "رجب","شعبان","رمضان","شوال","ذو القعدة","ذو الحجة"};
    /** {code, name, Fajr angle, Isha angle or minutes after Maghrib ("90m")}. */
    public static final String[][] METHODS = {
        {"ummAlQura","أم القرى (مكة المكرمة)","18.5","90m"},
        {"mwl","رابطة العالم الإسلامي","18","17"},
        {"egypt","الهيئة المصرية العامة للمساحة","19.5","17.5"},
        {"karachi","جامعة العلوم الإسلامية بكراتشي","18","18"},
        {"isna","الجمعية الإسلامية لأمريكا الشمالية","15","15"},
        {"dubai","دبي","18.2","18.2"},
        {"kuwait","الكويت","18","17.5"},
        {"qatar","قطر","18","90m"}};
    /** {name, latitude, longitude}. */
    public static final String[][] CITIES = {
        {"خميس مشيط","18.3","42.7292"},{"أبها","18.2164","42.5053"},{"بيشة","19.9843","42.6052"},
        {"نجران","17.4933","44.1277"},{"جازان","16.8892","42.5511"},{"الباحة","20.0129","41.4677"},
        {"الطائف","21.2703","40.4158"},{"مكة المكرمة","21.4225","39.8262"},{"جدة","21.4858","39.1925"},
        {"المدينة المنورة","24.4672","39.6024"},{"الرياض","24.7136","46.6753"},{"الدمام","26.4207","50.0888"},
        {"بريدة","26.3260","43.9750"},{"حائل","27.5114","41.7208"},{"تبوك","28.3835","36.5662"}};
    /**
     * The Kaaba, the same point as the مكة المكرمة entry, is the target for qibla and distanceKm.
     */
    static final double KLAT = 21.4225, KLNG = 39.8262;

    /**
     * An unknown key gives an empty name rather than an exception.
     */
    public static String name(String key) { int i = idx(key); return i < 0 ? "" : NAMES[i]; }
    static int idx(String key) { for (int i = 0; i < KEYS.length; i++) if (KEYS[i].equals(key)) return i; return -1; }

    public static class Times {
        /**
         * Holds one epoch-millisecond value per KEYS entry, in KEYS order. get with a key outside
         * KEYS indexes -1 and throws ArrayIndexOutOfBoundsException.
         */
        final long[] ms = new long[KEYS.length];
        public long get(String key) { return ms[idx(key)]; }
    }

    /** The times of the Calendar's date (in its zone), as epoch milliseconds. */
    public static Times compute(Calendar day, double lat, double lng, String method, String asr, Map<String,Integer> adjust) {
        // An unknown or null method code falls back to the first row, ummAlQura.
        String[] m = METHODS[0];
        for (String[] r : METHODS) if (r[0].equals(method)) m = r;
        int y = day.get(Calendar.YEAR), mo = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
        // julian gives the day at 0h UT; a fraction lng/360 of a day is taken off, about 0.118 at
        // longitude 42.5, before the sun is sampled at jd + h/24.
        double jd = julian(y, mo, d) - lng / 360.0;
        // Any value other than "hanafi", null included, uses a shadow factor of 1.
        int shadow = "hanafi".equals(asr) ? 2 : 1;
        // Hours of universal time on that date; two passes refine the sun's position at each time.
        double[] h = {5, 6, 12, 13, 18, 18};
        for (int pass = 0; pass < 2; pass++) {
            double[] n = new double[6];
            n[0] = angleTime(jd, h[0], lat, lng, Double.parseDouble(m[2]), true);
            n[1] = angleTime(jd, h[1], lat, lng, 0.833, true);
            n[2] = noon(jd, h[2], lng);
            double dec = sun(jd + h[3] / 24)[0];
            // At Asr the sun stands where a shadow equals the factor times the object plus the
            // noon shadow. The angle is negated because angleTime measures below the horizon. With
            // lat equal to the declination, tan 0 = 0 and factor 1 give atan(1) = 45°, so the sun
            // is 45° up.
            n[3] = angleTime(jd, h[3], lat, lng, -Math.toDegrees(Math.atan(1 / (shadow + Math.tan(Math.toRadians(Math.abs(lat - dec)))))), false);
            n[4] = angleTime(jd, h[4], lat, lng, 0.833, false);
            // Methods with an "m" Isha value put Isha that many minutes after Maghrib, with 90
            // giving 1.5 hours. In Hijri month 9 (HM's رمضان) of the same day it is 120 minutes
            // instead.
            n[5] = m[3].endsWith("m") ? n[4] + (hijri(day, 0)[1] == 9 ? 120 : Integer.parseInt(m[3].replace("m", ""))) / 60.0
                : angleTime(jd, h[5], lat, lng, Double.parseDouble(m[3]), false);
            // The second pass samples the sun at the first pass's times instead of the rough
            // starting guesses.
            h = n;
        }
        Calendar u = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // clear zeroes the time fields, so u is exactly midnight UTC of the date.
        u.clear(); u.set(y, mo - 1, d);
        Times t = new Times();
        for (int i = 0; i < KEYS.length; i++) {
            Integer a = adjust == null ? null : adjust.get(KEYS[i]);
            // With h = 3.25 and an adjustment of +2, the time is midnight + 11,700,000 + 120,000
            // ms; a null map or a missing key adds nothing.
            t.ms[i] = u.getTimeInMillis() + Math.round(h[i] * 3600000) + (a == null ? 0 : a) * 60000L;
        }
        return t;
    }

    static double julian(int y, int m, int d) {
        // January and February count as months 13 and 14 of the previous year, and b is the
        // Gregorian correction. For 2000-01-01: y 1999, m 13, a 19, b -13, and 2452653 + 428 + 1 -
        // 13 - 1524.5 = 2451544.5.
        if (m <= 2) { y--; m += 12; }
        double a = Math.floor(y / 100.0), b = 2 - a + Math.floor(a / 4);
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + b - 1524.5;
    }
    /** {declination in degrees, equation of time in hours} at Julian day jd. */
    static double[] sun(double jd) {
        // D counts days since 2451545.0, which is noon of 1 January 2000; ra comes out in hours,
        // so it can be taken from q/15.
        double D = jd - 2451545.0;
        double g = Math.toRadians(357.529 + 0.98560028 * D), q = 280.459 + 0.98564736 * D;
        double L = Math.toRadians(q + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g));
        double e = Math.toRadians(23.439 - 0.00000036 * D);
        double ra = Math.toDegrees(Math.atan2(Math.cos(e) * Math.sin(L), Math.cos(L))) / 15;
        double eqt = q / 15 - ra;
        // eqt is folded into [-12, 12) hours: 23.9 becomes 23.9 - 24 = -0.1.
        eqt -= 24 * Math.floor(eqt / 24 + 0.5);
        return new double[]{Math.toDegrees(Math.asin(Math.sin(e) * Math.sin(L))), eqt};
    }
    /**
     * Returns the UT hour of solar noon: at longitude 45 it is 12 - 3 = 9, minus the equation of
     * time.
     */
    static double noon(double jd, double h, double lng) { return 12 - sun(jd + h / 24)[1] - lng / 15; }
    /** When the sun is `angle` degrees below the horizon, before noon or after it. */
    static double angleTime(double jd, double h, double lat, double lng, double angle, boolean before) {
        double dec = Math.toRadians(sun(jd + h / 24)[0]), la = Math.toRadians(lat);
        // t is the hour angle in hours, from cos t = (-sin angle - sin dec sin lat) / (cos dec cos
        // lat); the result lies that far before or after noon.
        double t = Math.toDegrees(Math.acos((-Math.sin(Math.toRadians(angle)) - Math.sin(dec) * Math.sin(la))
            / (Math.cos(dec) * Math.cos(la)))) / 15;
        return noon(jd, h, lng) + (before ? -t : t);
    }

    /** {year, month 1..12, day} of the Umm al-Qura Hijri date, moved by adjDays. */
    public static int[] hijri(Calendar day, int adjDays) {
        // adjDays moves the Gregorian date before conversion, so -1 gives the Hijri date of the
        // day before.
        HijrahDate h = HijrahDate.from(LocalDate.of(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
            day.get(Calendar.DAY_OF_MONTH)).plusDays(adjDays));
        return new int[]{h.get(ChronoField.YEAR), h.get(ChronoField.MONTH_OF_YEAR), h.get(ChronoField.DAY_OF_MONTH)};
    }

    public static String t12(long ms) {
        Calendar c = Calendar.getInstance(); c.setTimeInMillis(ms);
        // HOUR runs from 0 to 11, so noon and midnight show as 12; 13:05 in the default zone
        // prints "1:05 م".
        int h = c.get(Calendar.HOUR);
        return String.format(Locale.US, "%d:%02d %s", h == 0 ? 12 : h, c.get(Calendar.MINUTE), c.get(Calendar.AM_PM) == Calendar.AM ? "ص" : "م");
    }

    public static double qibla(double lat, double lng) {
        double f = Math.toRadians(lat), k = Math.toRadians(KLAT), dl = Math.toRadians(KLNG - lng);
        // Gives the initial great-circle bearing toward the Kaaba in degrees clockwise from north.
        double b = Math.toDegrees(Math.atan2(Math.sin(dl), Math.cos(f) * Math.tan(k) - Math.sin(f) * Math.cos(dl)));
        // Shifts atan2's range (-180, 180] into [0, 360): -45 becomes 315.
        return (b + 360) % 360;
    }
    public static double distanceKm(double lat, double lng) { return km(lat, lng, KLAT, KLNG); }
    static double km(double a1, double o1, double a2, double o2) {
        double da = Math.toRadians(a2 - a1), dor = Math.toRadians(o2 - o1);
        double s = Math.sin(da / 2) * Math.sin(da / 2)
            + Math.cos(Math.toRadians(a1)) * Math.cos(Math.toRadians(a2)) * Math.sin(dor / 2) * Math.sin(dor / 2);
        // Haversine distance on a sphere of radius 6371 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(s), Math.sqrt(1 - s));
    }
    /** The nearest CITIES name within maxKm, else null. */
    public static String nearestCity(double lat, double lng, double maxKm) {
        // Because bd starts at maxKm, only cities within maxKm can win; with <= a tie goes to the
        // later table entry.
        String best = null; double bd = maxKm;
        for (String[] c : CITIES) {
            double d = km(lat, lng, Double.parseDouble(c[1]), Double.parseDouble(c[2]));
            if (d <= bd) { bd = d; best = c[0]; }
        }
        return best;
    }
}
