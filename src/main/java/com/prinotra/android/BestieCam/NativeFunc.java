/*
 * Declares only static native methods, so every body runs in a native library reached through JNI,
 * and any call made before that library is loaded throws UnsatisfiedLinkError. The methods take
 * image width and height, int pixel arrays, byte or int masks, float arrays and int ids, and some
 * return an int.
 */
package com.prinotra.android.BestieCam;

public class NativeFunc {

    public static native void getRowPixels(int row, int width, int[] pixels);

    public static native void setRowPixels(int row, int width, int[] pixels);

    public static native int init(int width, int height);

    public static native int exit();

    /**
     * detectData must be allocated by the caller before the call, because Java passes the array
     * reference by value and native code cannot hand back a new array through it.
     */
    public static native int facialDetect(float[] detectData, int max_face_num);

    public static native void setCacheFolder(String _folderPath);

    public static native int procImageEffect(int _width, int _height, byte[] _data);

    public static native int procImageFilter(int _width, int _height, int _filterID);

    public static native void procMergeFilter(int _width, int _height);

    public static native int procCurveFilter(float[] detectData, int max_face_num, int maskTex, int groupCount);

    public static native int procFaceSkin(int[] pixels, byte[] mask, int width, int height);

    public static native void procTeethWhiten(int[] pixels, byte[] mask, int colorMode);

    public static native void procHealColor(int[] pixels, int pixelsWidth, int pixelsHeight, int pixelsID, int mode, int regionWidth, int regionHeight);

    public static native int procImageHeal(int _id, int _force, int _centerX, int _centerY, int _width, int _height, byte[] _colorPix);

    public static native int procImageSlim(int _id, int _point1X, int _point1Y, int _point2X, int _point2Y);

    public static native void onStartEditor(int _id);

    public static native void onEndEditor(int _id);

    public static native void onEndSubMode(int _id);

    public static native void imageSlimFilter(int[] pixels, int width, int height, int[] mask);

    /**
     * radius is a double here, while pixelateFilter takes an int size.
     */
    public static native void blurFilter(int[] pixels, int width, int height, double radius);

    public static native void pixelateFilter(int[] pixels, int width, int height, int size);

    public static native void procAutoRetouch(int id, double dValue1, double dValue2);

    public static native void procBeautySkin(int id, int strength, int level);

    public static native int procSkinRetouch(int id, int type);
}
