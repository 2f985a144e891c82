/* Stand-in for the Glide image loader, which is not served here in a form that builds. Only what
 * GalleryAdapter calls: with(context).load(path).into(imageView). */
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes an image file off the main thread, subsampled to the size of the target view, and shows
 * it in that view. A later load into the same view replaces an earlier one still running.
 */
public class Glide {
    private static final ExecutorService decoder = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "glide-standin-decode");
        t.setDaemon(true);
        return t;
    });
    /** The path each view waits for (main thread only). */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    private String path;

    public static Glide with(Context context) {
        return new Glide();
    }

    public Glide load(String path) {
        this.path = path;
        return this;
    }

    public void into(final ImageView view) {
        final String wanted = path;
        pending.put(view, wanted);
        view.setImageDrawable(null);
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            decode(view, wanted, view.getWidth(), view.getHeight());
            return;
        }
        // Not laid out yet: wait for the view's size.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (pending.get(view) != wanted) {
                    view.removeOnLayoutChangeListener(this);
                } else if (r - l > 0 && b - t > 0) {
                    view.removeOnLayoutChangeListener(this);
                    decode(view, wanted, r - l, b - t);
                }
            }
        });
    }

    private static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }

    private static void decode(final ImageView view, final String wanted, final int w, final int h) {
        decoder.execute(() -> {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decodeFile(wanted, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            final Bitmap bitmap = decodeFile(wanted, opts);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (pending.get(view) == wanted) {
                    pending.remove(view);
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                }
            });
        });
    }
}
