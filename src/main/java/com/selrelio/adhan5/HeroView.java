/*
 * Draws an animated sky that repaints about every 50 ms while attached: a vertical three-colour
 * gradient, twinkling stars, drifting clouds, a sun or crescent moon, a progress ring and a
 * darkened bottom band. setState pushes colours, star opacity, celestial kind and height, ring
 * progress and red mode, then redraws. Star positions and twinkle parameters come from a
 * fixed-seed Random in the constructor, so every instance shows the same pattern. Animation time
 * is measured in seconds since t0, set when the view is created.
 */
package com.selrelio.adhan5;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import java.util.Random;

/** Animated sky view with stars, clouds, sun or moon and a progress ring. */
public class HeroView extends View {
    final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setState must pass exactly three colours, because onDraw pairs them with three gradient
     * stops.
     */
    int[] cols = new int[]{0xFF0B1026, 0xFF161B3E, 0xFF2B2350};
    /**
     * starA scales star brightness and also gates stars (drawn above 0.02) and clouds (drawn below
     * 0.10); setState keeps progress within 0–1.
     */
    float starA = 1f, progress = 0f;
    boolean showRing = true;
    int celestial = 2; // 0 none, 1 sun, otherwise moon
    /**
     * Fraction of the height at which the sun or moon centre sits.
     */
    float celY = 0.22f;
    /**
     * When set, clouds and the sun or moon are hidden, and the progress arc uses the 0xFFFFE08A
     * tint.
     */
    boolean red;

    long t0 = System.currentTimeMillis();
    /**
     * Per star: sx and sy are position fractions of width and height, sp is a phase in radians,
     * and ss is a twinkle speed in radians per second.
     */
    final float[] sx = new float[42], sy = new float[42], sp = new float[42], ss = new float[42];
    final RectF arc = new RectF();

    public HeroView(Context c) {
        super(c);
        // Seed 7 gives the same star field every time; sy is capped at 0.72 of the height.
        Random r = new Random(7);
        for (int i = 0; i < sx.length; i++) {
            sx[i] = r.nextFloat(); sy[i] = r.nextFloat() * 0.72f;
            sp[i] = r.nextFloat() * 6.28f; ss[i] = 0.6f + r.nextFloat() * 1.8f;
        }
    }

    public void setState(int[] colors, float stars, int celestialKind, float celestialY, float ringProgress, boolean redWarn) {
        cols = colors; starA = stars; celestial = celestialKind; celY = celestialY;
        // Clamps, for example, 1.3 to 1 and −0.2 to 0, and turns the ring back on.
        progress = Math.max(0, Math.min(1, ringProgress)); red = redWarn; showRing = true;
        invalidate();
    }

    /**
     * Reposts itself after each invalidate, keeping the redraw loop running until
     * onDetachedFromWindow removes it.
     */
    final Runnable tick = new Runnable() { public void run() { invalidate(); postDelayed(this, 50); } };
    /**
     * Removing first prevents a second tick chain from starting if the view is attached again.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); removeCallbacks(tick); post(tick); }
    @Override protected void onDetachedFromWindow() { removeCallbacks(tick); super.onDetachedFromWindow(); }

    @Override protected void onDraw(Canvas cv) {
        int W = getWidth(), H = getHeight();
        // Skips drawing until layout has given the view a size.
        if (W == 0 || H == 0) return;
        float t = (System.currentTimeMillis() - t0) / 1000f;

        // sky
        p.setShader(new LinearGradient(0, 0, 0, H, cols, new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        cv.drawRect(0, 0, W, H, p); p.setShader(null);

        // stars
        if (starA > 0.02f) {
            p.setStyle(Paint.Style.FILL);
            for (int i = 0; i < sx.length; i++) {
                // tw ranges from -0.10 to 1.0; below 0 the star is hidden, and the peak alpha is 210·starA.
                float tw = (float) Math.sin(ss[i] * t + sp[i]) * 0.55f + 0.45f;
                int a = (int) (starA * Math.max(0f, tw) * 210f);
                p.setColor(withA(0xFFFFFFFF, a));
                // Every third star is larger, and radii in dp are converted to pixels.
                float rr = (i % 3 == 0 ? 3.2f : 1.8f) * getResources().getDisplayMetrics().density;
                cv.drawCircle(sx[i] * W, sy[i] * H, rr, p);
            }
        }
        // clouds — daytime only
        if (starA < 0.10f && !red) {
            p.setStyle(Paint.Style.FILL);
            for (int k = 0; k < 2; k++) {
                // Clouds wrap over a span 340 px wider than the view, starting 170 px left of it;
                // for W=1000, k=1, t=10: (550+110) % 1340 − 170 = 490.
                float span = W + 340;
                float cx = ((k * .55f * W) + (t * (7f + k * 4f))) % span - 170;
                float cy = H * (0.06f + k * 0.07f);
                p.setColor(withA(0xFFFFFFFF, 18 + k * 4));
                cv.drawOval(cx, cy, cx + 210, cy + 52, p);
                cv.drawOval(cx + 42, cy - 18, cx + 148, cy + 40, p);
            }
        }
        // celestial (hidden in red mode)
        if (!red && celestial != 0) {
            // The body sits at (0.82W, celY·H) with radius 0.11H, and its glow is drawn first at
            // 2.6× the radius for the sun or 2.2× for the moon.
            float cx = W * 0.82f, cy = H * celY, cr = H * 0.11f;
            if (celestial == 1) { // sun
                p.setShader(new RadialGradient(cx, cy, cr * 2.6f, withA(0xFFFFF3C4, 102), 0, Shader.TileMode.CLAMP));
                cv.drawCircle(cx, cy, cr * 2.6f, p); p.setShader(null);
                p.setColor(0xFFFFF3C4); cv.drawCircle(cx, cy, cr, p);
            } else { // moon
                p.setShader(new RadialGradient(cx, cy, cr * 2.2f, withA(0xFFC9D8FF, 85), 0, Shader.TileMode.CLAMP));
                cv.drawCircle(cx, cy, cr * 2.2f, p); p.setShader(null);
                // EVEN_ODD fill leaves the overlap of the two circles unpainted, so the crescent
                // is cut out of the disc and the sky shows through.
                Path path = new Path(); path.setFillType(Path.FillType.EVEN_ODD);
                path.addCircle(cx, cy, cr, Path.Direction.CW);
                path.addCircle(cx - cr * .52f, cy - cr * .30f, cr * .86f, Path.Direction.CW);
                p.setColor(0xFFEAF0FF); cv.drawPath(path, p);
            }
        }
        // progress ring centered in the view
        if (showRing) {
            // The radius is 56% of the shorter side, capped at 8 dp less than half the height; for
            // W=1080, H=600, density 3: min(336, 276) = 276.
            float ringR = Math.min(Math.min(W, H) * 0.56f, H / 2f - 8 * getResources().getDisplayMetrics().density);
            float ccx = W / 2f, ccy = H * 0.5f;
            arc.set(ccx - ringR, ccy - ringR, ccx + ringR, ccy + ringR);
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(ringR * 0.055f);
            p.setStrokeCap(Paint.Cap.ROUND);
            p.setColor(withA(0xFFFFFFFF, 48)); cv.drawArc(arc, 0, 360, false, p);
            p.setColor(withA(red ? 0xFFFFE08A : 0xFFFFFFFF, 230));
            // A start angle of −90 puts the arc's start at the top, and it sweeps clockwise by
            // progress·360°.
            cv.drawArc(arc, -90, 360f * progress, false, p);
            // Style and cap are reset because the same Paint fills the next layer.
            p.setStyle(Paint.Style.FILL); p.setStrokeCap(Paint.Cap.BUTT);
        }
        // darken the bottom for contrast
        p.setShader(new LinearGradient(0, H * 0.70f, 0, H, 0x00000000, withA(0xFF000000, 48), Shader.TileMode.CLAMP));
        // Shades the bottom 30% from transparent down to black at alpha 48.
        cv.drawRect(0, H * 0.70f, W, H, p); p.setShader(null);
    }

    static int withA(int rgb, int a) { return (a << 24) | (rgb & 0x00FFFFFF); }
}
