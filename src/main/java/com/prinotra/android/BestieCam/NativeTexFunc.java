/*
 * Declares one native method taking YUV bytes, width, height and an int output array.
 */
package com.prinotra.android.BestieCam;

public class NativeTexFunc {
    public static native void YUVtoRBGA(byte[] yuv, int width, int height, int[] out);
}
