package com.sellelia.makeup.instaface;

import android.view.View;

/**
 * View animations of the editor bars and panels, used by both editors.
 */
public class ApplyAnimation {

    public enum Direction {
        BOTTOM
    }

    private static float distance(View view, Direction dir) {
        int h = view.getHeight();
        return h > 0 ? h : view.getResources().getDisplayMetrics().heightPixels / 4f;
    }

    /** Slides the view in from the given side. */
    public static void flyIn(View view, long ms, Direction dir) {
        view.animate().cancel();
        view.setTranslationY(distance(view, dir));
        view.animate().translationY(0).setDuration(ms).start();
    }

    /**
     * Slides the view out to the given side. Callers hide the view first: it is shown for the
     * slide and hidden again when the slide ends (not when a later animation replaces it).
     */
    public static void flyOut(final View view, long ms, Direction dir) {
        final int endVisibility = view.getVisibility() == View.VISIBLE ? View.GONE : view.getVisibility();
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(0);
        view.animate().translationY(distance(view, dir)).setDuration(ms).withEndAction(new Runnable() {
            public void run() {
                view.setVisibility(endVisibility);
                view.setTranslationY(0);
            }
        }).start();
    }

    public static void fadeIn(View view, int ms) {
        view.animate().cancel();
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ms).start();
    }

    /** Shows the view at full alpha and fades it out; it stays invisible afterwards. */
    public static void fadeOut(final View view, int ms) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(ms).withEndAction(new Runnable() {
            public void run() {
                view.setVisibility(View.INVISIBLE);
                view.setAlpha(1f);
            }
        }).start();
    }
}
