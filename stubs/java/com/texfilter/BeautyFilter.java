/* Stand-in for BeautyFilter of the texfilter library, which no registry serves: the skin-smoothing
 * filter that the makeup presets run over the photo (ApplyBeautyPlus.applyFilterOnImage), written
 * from its callers and doing the work on the CPU. Level 0 leaves the picture as it is; each level
 * widens the blur by one pixel, and the smoothed picture is mixed half and half with the original. */
package com.texfilter;

public class BeautyFilter {

    private final int level;

    public BeautyFilter(int level) {
        this.level = level;
    }

    /** Filters the ARGB pixels of a width x height picture in place. */
    public void apply(int[] pixels, int width, int height) {
        if (level <= 0) return;
        int[] blurred = blur(blur(pixels, width, height, 1, width), height, width, width, 1);
        for (int i = 0; i < pixels.length; i++) {
            // the mean of each colour channel of both, keeping the original's alpha
            int p = pixels[i], q = blurred[i];
            pixels[i] = (p & 0xFF000000) + ((p & 0xFEFEFE) >> 1) + ((q & 0xFEFEFE) >> 1) + (p & q & 0x010101);
        }
    }

    /** Box blur of radius level along lines: count lines of length n, step apart inside a line. */
    private int[] blur(int[] src, int count, int n, int lineStep, int step) {
        int[] out = new int[src.length];
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, cnt = 0;
            for (int k = -level; k < n; k++) {
                int in = k + level, gone = k - level - 1;
                if (in < n) {
                    int c = src[base + in * step];
                    a += c >>> 24; r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; cnt++;
                }
                if (gone >= 0) {
                    int c = src[base + gone * step];
                    a -= c >>> 24; r -= (c >> 16) & 255; g -= (c >> 8) & 255; b -= c & 255; cnt--;
                }
                if (k >= 0) {
                    out[base + k * step] = (a / cnt) << 24 | (r / cnt) << 16 | (g / cnt) << 8 | (b / cnt);
                }
            }
        }
        return out;
    }
}
