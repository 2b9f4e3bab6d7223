package com.selrelio.adhan5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds views on a screen by their text, as a user would. */
final class Views {
    static List<TextView> texts(View v, List<TextView> out) {
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
    static List<TextView> texts(Activity a) { return texts(a.getWindow().getDecorView(), new ArrayList<>()); }
    /** The first view whose text contains s. */
    static TextView find(Activity a, String s) {
        for (TextView t : texts(a)) if (t.getText().toString().contains(s)) return t;
        throw new AssertionError("no view with text " + s);
    }
    /** The row (parent) of the label whose text is exactly s. */
    static ViewGroup row(Activity a, String s) {
        for (TextView t : texts(a)) if (t.getText().toString().equals(s)) return (ViewGroup) t.getParent();
        throw new AssertionError("no label " + s);
    }
    static boolean shows(Activity a, String s) {
        for (TextView t : texts(a)) if (t.getText().toString().contains(s)) return true;
        return false;
    }
}
