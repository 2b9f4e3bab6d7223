/*
 * Renders a prayer card into a new ARGB bitmap by layering, in order, a gradient background with a
 * radial glow, a faint grid of rotated squares, a crescent, gold bars and up to four centred text
 * lines. Fonts are loaded once into static fields by init, which make and the typeface getters
 * call first. theme picks four colours by prayer key, and redTheme replaces them when red is set.
 * Each text line is shrunk until it fits 82% of the width or reaches that line's minimum size.
 */
package com.selrelio.adhan5;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

/** Draws prayer cards onto a bitmap with Canvas. */
public class Cards {
    /**
     * Set together by init; tf doubles as the loaded flag, so once it is non-null init returns
     * without touching the other two.
     */
    static Typeface tf, tfb, tfx; // regular / bold / extra-bold (Tajawal, loaded from assets)

    /**
     * Each font falls back on its own: regular to DEFAULT, bold to DEFAULT_BOLD, and extra-bold to
     * whatever bold ended up as, so none of the three is null after init.
     */
    public static void init(Context c) {
        if (tf != null) return;
        try { tf = Typeface.createFromAsset(c.getAssets(), "fonts/Tajawal-Regular.ttf"); }
        catch (Throwable e) { tf = Typeface.DEFAULT; }
        try { tfb = Typeface.createFromAsset(c.getAssets(), "fonts/Tajawal-Bold.ttf"); }
        catch (Throwable e) { tfb = Typeface.DEFAULT_BOLD; }
        try { tfx = Typeface.createFromAsset(c.getAssets(), "fonts/Tajawal-ExtraBold.ttf"); }
        catch (Throwable e) { tfx = tfb; }
    }

    /**
     * Each getter runs init first, so callers need no separate init call.
     */
    public static Typeface reg(Context c)   { init(c); return tf; }
    public static Typeface bold(Context c)  { init(c); return tfb; }
    public static Typeface xbold(Context c) { init(c); return tfx; }

    // [gradient start, mid, end, accent]
    public static int[] theme(String prayer) {
        // Keys match exactly and case-sensitively; null or any other string gets the last, default
        // set. Slots 0–2 feed the background gradient, and slot 3 is the accent used for the glow,
        // crescent and subtitle.
        if ("fajr".equals(prayer))    return new int[]{0xFF1A1B4B, 0xFF6A3FA0, 0xFFE88BA7, 0xFFF6D98A};
        if ("sunrise".equals(prayer)) return new int[]{0xFF0E4A52, 0xFF1B7A6E, 0xFF7FD1A8, 0xFFFFF3C4};
        if ("dhuhr".equals(prayer))   return new int[]{0xFF7A5C00, 0xFFC9A227, 0xFFF6D98A, 0xFFFFF3C4};
        if ("asr".equals(prayer))     return new int[]{0xFF7C4A03, 0xFFC77800, 0xFFF2B33D, 0xFFFFF3C4};
        if ("maghrib".equals(prayer)) return new int[]{0xFF8A2B0D, 0xFFB54708, 0xFF5B2A86, 0xFFFFD9A0};
        if ("isha".equals(prayer))    return new int[]{0xFF0B1E4B, 0xFF14337A, 0xFF274690, 0xFFC9D8FF};
        return new int[]{0xFF0B5D3B, 0xFF0B6A7A, 0xFF2A2A8A, 0xFFF6D98A};
    }

    /**
     * Same four-slot layout as theme, used in its place when make is called with red.
     */
    public static int[] redTheme() { return new int[]{ 0xFF8B0F1F, 0xFFB3261E, 0xFF6B1F3A, 0xFFFFE08A }; }

    /**
     * W and H must be positive for createBitmap. Any of title, subtitle, timeLine and hint may be
     * null to skip that line, and red replaces the prayer theme.
     */
    public static Bitmap make(Context ctx, String prayer, String title, String subtitle, String timeLine, String hint, boolean red, int W, int H) {
        // Ensures tf, tfb and tfx are set before the text steps below read them directly.
        init(ctx);
        int[] t = red ? redTheme() : theme(prayer);
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        // 1) background — diagonal gradient plus a soft radial glow at the top right
        p.setShader(new LinearGradient(0, 0, W, H, new int[]{t[0], t[1], t[2]},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, W, H, p);
        p.setShader(null);
        // Glow is centred at (0.85W, 0.1H) with radius 0.9H and fades from the accent at alpha 85
        // to fully transparent.
        p.setShader(new RadialGradient(W * 0.85f, H * 0.1f, H * 0.9f, withA(t[3], 85), 0, Shader.TileMode.CLAMP));
        c.drawRect(0, 0, W, H, p);
        p.setShader(null);

        // 2) subtle geometric Islamic pattern (low alpha)
        p.setStyle(Paint.Style.STROKE);
        // Stroke is at least 1.5 px and grows with width; for example, W=1000 gives 2 px.
        p.setStrokeWidth(Math.max(1.5f, W / 500f));
        p.setColor(withA(0xFFFFE08A, 46));
        // Tile spacing follows the longer side, giving about eight tiles along it, and each square
        // has a half-side of 0.3·step; for W=1000, H=500 this gives step 125 and s 37.5.
        float step = Math.max(W, H) / 8f;
        float s = step * 0.3f;
        // Both loops run one step past the far edge, so tiles cut by the right and bottom borders
        // are still drawn.
        for (float x = step / 2; x < W + step; x += step) {
            for (float y = step / 2; y < H + step; y += step) {
                c.save(); c.translate(x, y);
                c.drawRect(-s, -s, s, s, p);
                // A second square, turned 45° about the same centre, overlays the first to form an
                // eight-point star.
                c.rotate(45f);
                c.drawRect(-s, -s, s, s, p);
                c.restore();
            }
        }
        p.setStyle(Paint.Style.FILL);

        // 3) crescent moon in the upper left
        p.setColor(withA(t[3], 128));
        // A translucent accent disc is drawn first, then most of it is covered by an opaque disc
        // in t[1], shifted right and up; the uncovered sliver is the crescent.
        float mx = W * 0.12f, my = H * 0.28f, mr = H * 0.16f;
        c.drawCircle(mx, my, mr, p);
        p.setColor(t[1]);
        float cr = H * 0.14f;
        c.drawCircle(mx + H * 0.095f, my - H * 0.035f, cr, p); // crescent

        // 4) gold accent bars top & bottom
        p.setShader(new LinearGradient(0, 0, W, 0, new int[]{0xFFB8893A, 0xFFFFF3C4, 0xFFB8893A}, null,
                Shader.TileMode.CLAMP));
        // Each bar takes 2.8% of the height, flush with the top and bottom edges.
        c.drawRect(0, 0, W, H * 0.028f, p);
        c.drawRect(0, H * 0.972f, W, H, p);
        p.setShader(null);

        // 5) text — centered at 56% of the width
        Paint tp = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setColor(0xFFFFFFFF);
        // Text is centred at 0.56W, right of the middle, and maxW of 0.82W is the width limit
        // passed to shrink.
        float cx = W * 0.56f;
        float maxW = W * 0.82f;
        // y is the first baseline; each later line adds its own offset only when it is drawn, so
        // skipping a line moves all following lines up.
        float y = H * 0.315f;
        if (title != null) {
            tp.setTypeface(tfx); tp.setTextSize(H * 0.26f);
            tp.setShadowLayer(H * 0.020f, 0, H * 0.008f, 0x80000000);
            // The title's minimum size is cr (0.14H), the crescent cover radius.
            shrink(tp, title, maxW, cr);
            c.drawText(title, cx, y, tp);
        }
        if (subtitle != null) {
            tp.setTypeface(tfb); tp.setTextSize(H * 0.17f);
            tp.setColor(withA(t[3], 255));
            tp.setShadowLayer(H * 0.015f, 0, H * 0.006f, 0x80000000);
            shrink(tp, subtitle, maxW, H * 0.10f);
            y += H * 0.215f;
            c.drawText(subtitle, cx, y, tp);
        }
        if (timeLine != null) {
            tp.setTypeface(tfb); tp.setTextSize(H * 0.125f);
            // The shadow is cleared here, so the time and hint lines are drawn without one.
            tp.setColor(0xFFFFFFFF); tp.clearShadowLayer();
            shrink(tp, timeLine, maxW, H * 0.08f);
            y += H * 0.165f;
            c.drawText(timeLine, cx, y, tp);
        }
        if (hint != null) {
            tp.setTypeface(tf); tp.setTextSize(H * 0.10f);
            tp.setColor(0xEFFFFFFF);
            shrink(tp, hint, maxW, H * 0.07f);
            // The hint baseline moves down by cr, that is 0.14H.
            y += cr;
            c.drawText(hint, cx, y, tp);
        }
        return bmp;
    }

    /** shrink text size until it fits maxW (keeps centered text inside the card). */
    static void shrink(Paint p, String s, float maxW, float minSize) {
        while (p.getTextSize() > minSize && p.measureText(s) > maxW) p.setTextSize(p.getTextSize() * 0.92f);
    }

    /**
     * Replaces the top byte with alpha, which is meant to be 0–255; for example, withA(0xFFF6D98A,
     * 128) gives 0x80F6D98A.
     */
    static int withA(int rgb, int alpha) { return (alpha << 24) | (rgb & 0x00FFFFFF); }
}
