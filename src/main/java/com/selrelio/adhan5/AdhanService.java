/*
 * Foreground service that plays the adhan audio for one alert and shows its alarm notification.
 * onStartCommand either handles STOP, or it builds a high-importance notification whose
 * full-screen intent opens AdhanActivity with the prayer, time and iqama extras, may launch that
 * activity directly, and then calls play. play picks an audio asset from the voice preference and
 * sets the volume. Completion, the 12-second short timer, a playback error and STOP all end in
 * finishSelf, which broadcasts DONE to the activity and tears down the player and the foreground
 * state.
 */
package com.selrelio.adhan5;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public class AdhanService extends Service {
    static final String DONE = "com.selrelio.adhan5.DONE";
    static final String STOP = "com.selrelio.adhan5.STOP";
    final Handler h = new Handler(Looper.getMainLooper());
    /**
     * Current player; null when nothing is playing, and replaced on each play call.
     */
    MediaPlayer mp;

    @Override public IBinder onBind(Intent i) { return null; }

    /**
     * Maps a voice preference key to a file under audio/, e.g. "turkish" gives azan2.ogg; null or
     * unknown keys give madinah.ogg.
     */
    static String assetFor(String p) {
        if ("fajr".equals(p)) return "fajr.ogg";
        if ("beautiful".equals(p)) return "beautiful.ogg";
        if ("turkish".equals(p)) return "azan2.ogg";
        return "madinah.ogg";
    }

    @Override public int onStartCommand(Intent intent, int flags, int id) {
        // STOP is handled before any notification is built, and START_NOT_STICKY keeps the system
        // from restarting the service after it is killed.
        if (intent != null && STOP.equals(intent.getAction())) { finishSelf(); return START_NOT_STICKY; }
        String title = intent != null ? intent.getStringExtra("title") : null;
        String body = intent != null ? intent.getStringExtra("body") : null;
        String sound = intent != null ? intent.getStringExtra("sound") : null;
        String prayer = intent != null ? intent.getStringExtra("prayer") : null;

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationChannel ch = new NotificationChannel("a5adhan", "الأذان", NotificationManager.IMPORTANCE_HIGH);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Re-creating an existing channel id does not change its importance, so running this on
        // every start is harmless.
        nm.createNotificationChannel(ch);

        // Distinct request codes (99, 0, 1) keep the three PendingIntents from matching one
        // another.
        PendingIntent stopPi = PendingIntent.getService(this, 99,
            new Intent(this, AdhanService.class).setAction(STOP), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent openPi = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Intent full = new Intent(this, AdhanActivity.class)
            .putExtra("title", title).putExtra("body", body).putExtra("prayer", prayer)
            .putExtra("t", intent != null ? intent.getLongExtra("t", System.currentTimeMillis()) : System.currentTimeMillis())
            .putExtra("iqama", intent != null ? intent.getIntExtra("iqama", 0) : 0)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing code-1 intent, so it carries the
        // latest prayer.
        PendingIntent fsPi = PendingIntent.getActivity(this, 1, full,
            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Defaults are applied after `full` was built, so the activity still receives null for
        // absent values.
        if (title == null) title = "الأذان";
        if (body == null) body = "";
        int[] th = Cards.theme(prayer);
        Cards.init(this);
        Notification.Builder nb = new Notification.Builder(this, "a5adhan")
            .setSmallIcon(R.drawable.ic_stat).setContentTitle(title).setContentText(body)
            .setColor(th[1]).setColorized(true)
            .setVisibility(Notification.VISIBILITY_PUBLIC).setCategory(Notification.CATEGORY_ALARM)
            .setContentIntent(openPi).setFullScreenIntent(fsPi, true)
            .addAction(new Notification.Action.Builder(null, "إيقاف", stopPi).build());
        // A failed cover render leaves a plain notification instead of skipping startForeground.
        try {
            Bitmap cover = Cards.make(this, prayer, title, body, null, null, false, 900, 460);
            nb.setStyle(new Notification.BigPictureStyle().bigPicture(cover));
        } catch (Throwable ig) {}
        // The fixed id 7 makes each alert replace the previous notification.
        startForeground(7, nb.build());

        // Only these sound values, or none, open the screen directly; any other value still plays
        // audio but relies on the notification.
        if (sound == null || "adhan".equals(sound) || "short".equals(sound) || "full".equals(sound)) {
            try { startActivity(full); } catch (Exception ignore) {}
        }
        // Only "short" turns on the 12-second limit.
        play("short".equals(sound), prayer);
        return START_NOT_STICKY;
    }

    void play(boolean shortAdhan, String prayer) {
        try {
            // Releases the previous player so a new alert during playback does not leave two
            // players running.
            if (mp != null) { mp.release(); }
            mp = new MediaPlayer();
            Prefs prefs = new Prefs(this);
            // Fajr uses its own voice preference.
            String voice = "fajr".equals(prayer) ? prefs.fajrVoice() : prefs.voice();
            AssetFileDescriptor f = null;
            try { f = getAssets().openFd("audio/" + assetFor(voice)); } catch (Exception ignore) {}
            // A missing asset falls back to madinah.ogg; if that fails too, the exception reaches
            // the catch and ends the service.
            if (f == null) f = getAssets().openFd("audio/madinah.ogg");
            mp.setDataSource(f.getFileDescriptor(), f.getStartOffset(), f.getLength());
            f.close();
            mp.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            // vol is treated as a percentage: 80 becomes 0.8f on both channels.
            float vf = prefs.vol() / 100f;
            mp.setVolume(vf, vf);
            mp.setOnCompletionListener(pl -> finishSelf());
            // prepare is synchronous, and its failure goes to the catch.
            mp.prepare();
            mp.start();
            // the short variant stops after 12 seconds
            if (shortAdhan) h.postDelayed(this::finishSelf, 12_000);
        } catch (Exception e) { finishSelf(); }
    }

    void finishSelf() {
        // setPackage limits delivery to this app, which matches the activity's not-exported
        // receiver.
        sendBroadcast(new Intent(DONE).setPackage(getPackageName()));
        // Cancels the pending 12-second timer so it cannot call finishSelf a second time.
        h.removeCallbacksAndMessages(null);
        // stop can throw in some player states, but release still runs.
        if (mp != null) { try { mp.stop(); } catch (Exception ignore) {} mp.release(); mp = null; }
        stopForeground(true);
        stopSelf();
    }

    @Override public void onDestroy() {
        // Covers destruction without finishSelf; no DONE broadcast is sent on this path.
        if (mp != null) { mp.release(); mp = null; }
        super.onDestroy();
    }
}
