/*
 * Launches MainActivity under Robolectric's native graphics on a 360×780 dp xhdpi screen, using
 * the same intent a launcher would send. It prints every non-empty text in the view tree to
 * standard output, depth first. It then renders the activity's col view to target/main.png.
 */
package com.selrelio.adhan5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: launches MainActivity as the launcher does, prints its text and saves target/main.png. */
@RunWith(RobolectricTestRunner.class) @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w360dp-h780dp-xhdpi")
public class Start {
    @Test public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.selrelio.adhan5", "com.selrelio.adhan5.MainActivity");
        // setup() runs the activity through to resumed, so col has a measured width and height by
        // the time the bitmap is created from them.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        print(a.getWindow().getDecorView());
        View page = a.col;
        Bitmap bm = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        // The preferred background colour is filled in first, so any transparent parts of the view
        // do not come out transparent in the PNG.
        Canvas c = new Canvas(bm); c.drawColor(a.prefs.bg()); page.draw(c);
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream o = new FileOutputStream("target/main.png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        System.out.println("screen saved to target/main.png");
    }
    /**
     * Walks the tree depth first in child order and prints only TextViews that have text. Buttons
     * and EditTexts are TextViews too, so they are printed as well.
     */
    static void print(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
