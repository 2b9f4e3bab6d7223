/*
 * On each broadcast received, calls Scheduler.reschedule and then NextService.kick, each in its
 * own try, so an exception from the first still lets the second run.
 */
package com.selrelio.adhan5;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        try { Scheduler.reschedule(ctx); } catch (Exception ignore) {}
        try { NextService.kick(ctx); }   catch (Exception ignore) {}
    }
}
