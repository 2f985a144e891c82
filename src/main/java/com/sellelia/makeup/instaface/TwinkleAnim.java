package com.sellelia.makeup.instaface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.Random;

/**
 * Twinkling stars over the photo after an effect is applied, used by both editors. Each star
 * grows and shrinks once, at its own delay; the view redraws until all have finished.
 */
public class TwinkleAnim {

    private static final long STAR_MS = 800;
    private static final long SPREAD_MS = 700;

    private Bitmap[] bitmaps;
    private float[] xs, ys;
    private long[] delays;
    private int[] kinds;
    private long startTime;
    private float starSize;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TwinkleAnim(Context context) {
        starSize = 24 * context.getResources().getDisplayMetrics().density;
    }

    public void setBitmaps(Bitmap[] bmps) {
        bitmaps = bmps;
    }

    /** Lays out count stars (callers pass their mode or template number) at random spots of rect and starts them. */
    public void setupStars(int count, RectF rect) {
        Random random = new Random();
        xs = new float[count];
        ys = new float[count];
        delays = new long[count];
        kinds = new int[count];
        for (int i = 0; i < count; i++) {
            xs[i] = rect.left + random.nextFloat() * rect.width();
            ys[i] = rect.top + random.nextFloat() * rect.height();
            delays[i] = (long) (random.nextFloat() * SPREAD_MS);
            kinds[i] = random.nextInt(3);
        }
        startTime = SystemClock.uptimeMillis();
    }

    public boolean isAllFinished() {
        return xs == null || SystemClock.uptimeMillis() - startTime > SPREAD_MS + STAR_MS;
    }

    public void draw(Canvas canvas) {
        if (xs == null || bitmaps == null || bitmaps.length == 0)
            return;
        long now = SystemClock.uptimeMillis() - startTime;
        for (int i = 0; i < xs.length; i++) {
            float t = (now - delays[i]) / (float) STAR_MS;
            if (t <= 0 || t >= 1)
                continue;
            Bitmap bmp = bitmaps[kinds[i] % bitmaps.length];
            if (bmp == null)
                continue;
            float half = starSize * (t < 0.5f ? t : 1 - t);
            canvas.drawBitmap(bmp, null, new RectF(xs[i] - half, ys[i] - half, xs[i] + half, ys[i] + half), paint);
        }
    }
}
