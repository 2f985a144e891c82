/*
 * Static bitmap helpers for saving, decoding, turning, mirroring, text rendering and MediaStore
 * lookups. The makeup decoders read the image twice: a bounds-only pass sizes a power-of-two
 * sample through sampleToFit, and the full decode is then passed through mutable so callers get a
 * mutable ARGB_8888 bitmap. The decoders can be followed by modifyOrientation to apply EXIF
 * orientation. Uri methods read through the static MyData.UniversalContex, so it must be set
 * first. mutable and modifyOrientation may recycle the bitmap they were given, so callers keep
 * only the returned one.
 */
package com.sellelia.makeup.instaface.libapi;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers shared by the beauty editor and the makeup module.
 */
public class BitmapHelper {

    // The photo as first decoded (MainImageEdit.restoreLoadedPhoto reads it).
    public static Bitmap bitmap;

    public static void saveBitmapPNG(Bitmap bmp, String path) throws IOException {
        saveBitmap(bmp, path, Bitmap.CompressFormat.PNG, 100);
    }

    public static void saveBitmapJPG(Bitmap bmp, String path) throws IOException {
        saveBitmap(bmp, path, Bitmap.CompressFormat.JPEG, 95);
    }

    /**
     * The stream is closed in finally on both success and failure. A false return from compress is
     * turned into an IOException, so callers see one failure path.
     */
    private static void saveBitmap(Bitmap bmp, String path, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = new File(path);
        // A bare file name has no parent. The mkdirs result is not checked, so a folder that
        // cannot be made surfaces as the FileOutputStream exception.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bmp.compress(format, quality, out))
                throw new IOException("compress failed: " + path);
        } finally {
            out.close();
        }
    }

    /**
     * True when MediaStore already has a row for this file.
     */
    public static boolean isExistContentUri(Context context, File file) {
        Cursor cursor = null;
        try {
            // Matches on the DATA column holding the absolute path. Any exception, such as missing
            // storage permission, yields false.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                    new String[]{file.getAbsolutePath()}, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Renders one line of text in the given face and colour onto a transparent bitmap that fits it.
     */
    public static Bitmap text2Bitmap(String text, Typeface typeface, int color, boolean shadow) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(96);
        paint.setColor(color);
        if (shadow)
            paint.setShadowLayer(6, 3, 3, Color.argb(160, 0, 0, 0));
        Rect bounds = new Rect();
        // Text bounds are relative to the baseline, so top is negative. For example, with left=2,
        // top=-70, width=300, height=90 and pad 4, the bitmap is 308x98 and the text is drawn at
        // (2, 74).
        paint.getTextBounds(text, 0, text.length(), bounds);
        int pad = shadow ? 12 : 4;
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, bounds.width() + pad * 2),
                Math.max(1, bounds.height() + pad * 2), Bitmap.Config.ARGB_8888);
        new Canvas(bmp).drawText(text, pad - bounds.left, pad - bounds.top, paint);
        return bmp;
    }

    /**
     * Decodes a file with the given sample size into a mutable bitmap, or null.
     */
    public static Bitmap decodeBitmapFromFile(String path, int sample) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, sample);
        opts.inMutable = true;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * A new, mutable bitmap turned by deg degrees.
     */
    public static Bitmap getRotate(Bitmap src, float deg) {
        Matrix m = new Matrix();
        m.postRotate(deg);
        // createBitmap may hand back src itself, for example at 0 degrees, or an immutable result.
        // Either way a mutable copy is made, and only the intermediate bitmap is recycled, never
        // src.
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        if (rotated == src || !rotated.isMutable()) {
            Bitmap copy = rotated.copy(Bitmap.Config.ARGB_8888, true);
            if (rotated != src)
                rotated.recycle();
            rotated = copy;
        }
        return rotated;
    }

    /** Mirrors the (mutable) bitmap left-right in place. */
    public static void flipH(Bitmap bmp) {
        flip(bmp, -1, 1);
    }

    /** Mirrors the (mutable) bitmap top-bottom in place. */
    public static void flipV(Bitmap bmp) {
        flip(bmp, 1, -1);
    }

    private static void flip(Bitmap bmp, float sx, float sy) {
        // The pixels are snapshotted before the bitmap is cleared. The scale about the centre maps
        // x to width minus x (or y likewise), and drawing needs bmp to be mutable.
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, false);
        Matrix m = new Matrix();
        m.setScale(sx, sy, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        bmp.eraseColor(Color.TRANSPARENT);
        new Canvas(bmp).drawBitmap(copy, m, null);
        copy.recycle();
    }

    /**
     * Makeup: decodes a photo Uri (read through MyData.UniversalContex) into a mutable ARGB bitmap,
     * halved until it fits reqW x reqH; null when it cannot be read.
     */
    public static Bitmap decodeBitmapFromURI(android.net.Uri uri, int reqW, int reqH) {
        try {
            Context context = MyData.UniversalContex;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The first pass only fills outWidth and outHeight. The stream is consumed, so a
            // second one is opened for the real decode.
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inSampleSize = sampleToFit(opts.outWidth, opts.outHeight, reqW, reqH);
            opts.inJustDecodeBounds = false;
            opts.inMutable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Without this step, a decoder that ignores inMutable or the preferred config
                // would return a bitmap that later drawing could not use.
                return mutable(BitmapFactory.decodeStream(in, null, opts));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Makeup: as decodeBitmapFromURI, from a file path. */
    public static Bitmap decodeBitmapFromFile(String path, int reqW, int reqH) {
        if (path == null)
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A header that cannot be decoded leaves the outer sizes at -1, so sampleToFit returns 1
        // and the second decode decides.
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, opts);
            opts.inSampleSize = sampleToFit(opts.outWidth, opts.outHeight, reqW, reqH);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        opts.inJustDecodeBounds = false;
        opts.inMutable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return mutable(BitmapFactory.decodeStream(in, null, opts));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleToFit(int w, int h, int reqW, int reqH) {
        // Doubles until both sides fit. For example, 4000x3000 with a limit of 1080x1920 tries 1,
        // then 2 (2000 is still over), then 4 (1000 by 750 fits), so it returns 4.
        int sample = 1;
        while (w / sample > reqW || h / sample > reqH)
            sample *= 2;
        return sample;
    }

    private static Bitmap mutable(Bitmap bmp) {
        // A bitmap that already qualifies is returned as is. Otherwise it is copied and recycled,
        // so the argument must not be used afterwards.
        if (bmp == null || (bmp.isMutable() && bmp.getConfig() == Bitmap.Config.ARGB_8888))
            return bmp;
        Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
        bmp.recycle();
        return copy;
    }

    /**
     * Makeup: turns and mirrors the bitmap as the EXIF orientation of the file at path says. A
     * path that is no readable file (null, a marker or a content Uri) leaves the bitmap as it is.
     */
    public static Bitmap modifyOrientation(Bitmap bmp, String path) {
        // Only real files carry readable EXIF here. Any read error also keeps the bitmap
        // unchanged.
        if (bmp == null || path == null || !new File(path).isFile())
            return bmp;
        int orientation;
        try {
            orientation = new android.media.ExifInterface(path).getAttributeInt(
                    android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
            return bmp;
        }
        Matrix m = new Matrix();
        switch (orientation) {
            case android.media.ExifInterface.ORIENTATION_ROTATE_90: m.postRotate(90); break;
            case android.media.ExifInterface.ORIENTATION_ROTATE_180: m.postRotate(180); break;
            case android.media.ExifInterface.ORIENTATION_ROTATE_270: m.postRotate(270); break;
            case android.media.ExifInterface.ORIENTATION_FLIP_HORIZONTAL: m.postScale(-1, 1); break;
            case android.media.ExifInterface.ORIENTATION_FLIP_VERTICAL: m.postScale(1, -1); break;
            // Transpose is a quarter turn then a left-right mirror, and transverse is three
            // quarters then the same mirror.
            case android.media.ExifInterface.ORIENTATION_TRANSPOSE: m.postRotate(90); m.postScale(-1, 1); break;
            case android.media.ExifInterface.ORIENTATION_TRANSVERSE: m.postRotate(270); m.postScale(-1, 1); break;
            // Covers NORMAL and undefined values: no new bitmap is made.
            default: return bmp;
        }
        Bitmap turned = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // createBitmap can return bmp itself, so recycling is done only when a new bitmap came
        // back.
        if (turned != bmp)
            bmp.recycle();
        return mutable(turned);
    }

    /** Makeup: the file path behind a file or media-store Uri, or null. */
    public static String getAbsolutePathFromUri(android.net.Uri uri) {
        if (uri == null)
            return null;
        // file Uris already hold the path. Every other Uri is asked for its DATA column, and the
        // try closes the cursor, including a null one.
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = MyData.UniversalContex.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Makeup: a new mirrored copy; mode 1 mirrors left-right, any other mode top-bottom. */
    public static Bitmap getFlipBitmap(Bitmap src, int mode) {
        Matrix m = new Matrix();
        if (mode == 1)
            m.setScale(-1, 1);
        else
            m.setScale(1, -1);
        Bitmap flipped = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
        // Guarantees a distinct mutable bitmap, even if createBitmap reused src.
        return flipped != src ? flipped : src.copy(src.getConfig(), true);
    }
}
