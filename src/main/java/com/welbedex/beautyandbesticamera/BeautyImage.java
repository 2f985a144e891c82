package com.welbedex.beautyandbesticamera;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.prinotra.android.BestieCam.NativeFunc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The beauty tools and filters of the editor: modes 4 (exposure), 20 (auto retouch), 21 (smooth),
 * 22 (whiten), 23 (face reshape), 24 (slimming), 25 (blemish removal) and 60-62 (filters).
 * The native side holds the image the tool opened with in slot 1 and works into slot 2; every
 * result is read back from slot 2 into photoBitmap, which Done keeps and Cancel overwrites with
 * slot 1. Native calls: 20 procAutoRetouch(level, strength, strength); 21 and 22
 * procBeautySkin(mode, value, 0); 4 procImageEffect(4, value, dummy mask) like MainImageEdit's
 * effects; 60-62 procImageFilter(width, height, filter id); 23 and 24 procImageSlim(2, from, to)
 * and 25 procImageHeal(2, force, centre, size, spot mask), which push or heal in slot 2 itself.
 */
public class BeautyImage {
    /** Strength of the auto retouch presets, the same the first-launch pass uses. */
    static final int autoStrength = 30;
    private static final int healForce = 100;
    private AllEditorView editorView;
    private int mode = -1;
    private Paint strokePaint, maskPaint;
    private float slimRadius = 30.0f, spotMax = 30.0f, spotRadius = 18.0f;
    // touch
    private int touchState = 0;
    private boolean touchHandled = false;
    private PointF downPoint = new PointF(), movePoint = new PointF();
    // undo stacks, in bitmap coordinates: slim pushes {x1, y1, x2, y2}, heal spots {x, y, r}
    private List<int[]> slimSteps = new ArrayList<int[]>();
    private List<int[]> healSteps = new ArrayList<int[]>();

    public BeautyImage(AllEditorView parent) {
        editorView = parent;
        initPaints();
    }

    public void initPaints() {
        try {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(0xffffffff);
            strokePaint.setStrokeWidth(3.0f);
            strokePaint.setStyle(Paint.Style.STROKE);
            maskPaint = new Paint();
            maskPaint.setAntiAlias(true);
            maskPaint.setColor(0xffffffff);
            maskPaint.setStyle(Paint.Style.FILL);
            slimRadius = loadRawFile.dp2Px(30.0f);
            spotMax = loadRawFile.dp2Px(30.0f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs preset level of the auto retouch at strength percent (skin smoothing and whitening
     * alike) in the working slot; the caller reads the committed result back.
     */
    public static void nativeAutoRetouch(Bitmap bitmap, int level, int strength) {
        NativeFunc.procAutoRetouch(level, strength, strength);
    }

    public void setMode(int mode, int par) {
        this.mode = mode;
        touchState = 0;
        slimSteps.clear();
        healSteps.clear();
        // Read before anything changes the seek bar: the slider tools open with their start value
        // applied, the blemish tool takes it as the spot size.
        int progress = editorView.getEditor().getMainProgress();
        if (mode == 4 || mode == 21 || mode == 22 || mode == 23) {
            runEffectAsync(progress);
        } else if (mode == 25) {
            setSpotSize(progress);
        } else if ((mode == 20 || AllEditorView.isModeFilter(mode)) && par > 0) {
            runEffectAsync(par);
        }
        editorView.invalidate();
    }

    /**
     * A tile: a level of the auto retouch or a filter, where tile 0 is the photo itself; in the
     * other tools the tiles are tips.
     */
    public void applyOption(Mainactivity.EditOption option) {
        if (mode == 20 || AllEditorView.isModeFilter(mode)) {
            if (option.id == 0) {
                NativeFunc.onEndSubMode(0);
                Mainactivity.getBitmapPixel(editorView.photoBitmap, 2);
                editorView.invalidate();
            } else {
                runEffectAsync(option.id);
            }
        } else if (mode == 4) {
            editorView.getEditor().showMessage("Move the slider to set the exposure");
        } else if (mode == 21) {
            editorView.getEditor().showMessage("Move the slider to smooth the skin");
        } else if (mode == 22) {
            editorView.getEditor().showMessage("Move the slider to whiten the skin");
        } else if (mode == 23) {
            editorView.getEditor().showMessage("Move the slider to reshape the face");
        } else if (mode == 24) {
            editorView.getEditor().showMessage("Drag from the outline inwards to slim it");
        } else if (mode == 25) {
            editorView.getEditor().showMessage("Tap a blemish to remove it");
        }
    }

    /** The seek bar while it moves. */
    public void setLevel(int level) {
        if (mode == 25) {
            setSpotSize(level);
            editorView.invalidate();
        }
    }

    /** The seek bar on release. */
    public void setIntensity(int intensity) {
        if (mode == 4 || mode == 21 || mode == 22 || mode == 23) {
            runEffectAsync(intensity);
        } else if (mode == 25) {
            setSpotSize(intensity);
        }
    }

    public void setOpacity(int opacity) {
    }

    public void setSpotSize(int progress) {
        // The radius on screen is the percentage of 30 dp, e.g. 60 gives 18 dp.
        spotRadius = Math.max(1.0f, progress / 100.0f * spotMax);
    }

    public void setPhotoMatrix(Matrix mat) {
        // Nothing to follow: touches are mapped through the photo matrix of the moment.
    }

    public void finishEditing(boolean commit) {
        // The result is already in photoBitmap and slot 2: Done keeps both, Cancel restores slot 1
        // in Mainactivity.saveBackFunction.
        mode = -1;
        touchState = 0;
        slimSteps.clear();
        healSteps.clear();
    }

    /**
     * Undo of the slimming (button 1) and blemish (button 2) tools.
     */
    public void onExtraButton(int which) {
        if (mode == 24 && which == 1) {
            undoStep(slimSteps, 1);
        } else if (mode == 25 && which == 2) {
            undoStep(healSteps, 2);
        }
    }

    /**
     * Drops the last step: the working copy goes back to the image the tool opened with and the
     * steps left are run again on it.
     */
    private void undoStep(List<int[]> steps, int button) {
        if (steps.isEmpty()) return;
        steps.remove(steps.size() - 1);
        NativeFunc.onEndSubMode(0);
        for (int[] step : steps) {
            runStep(step);
        }
        Mainactivity.getBitmapPixel(editorView.photoBitmap, 2);
        editorView.getEditor().setExtraButton(button, !steps.isEmpty());
        editorView.invalidate();
    }

    private void runStep(int[] step) {
        if (mode == 24) {
            NativeFunc.procImageSlim(2, step[0], step[1], step[2], step[3]);
        } else if (mode == 25) {
            int size = step[2] * 2 + 1;
            NativeFunc.procImageHeal(2, healForce, step[0], step[1], size, size, spotMask(step[2]));
        }
    }

    private void pushStep(List<int[]> steps, int[] step, int button) {
        steps.add(step);
        runStep(step);
        Mainactivity.getBitmapPixel(editorView.photoBitmap, 2);
        editorView.getEditor().setExtraButton(button, true);
        editorView.invalidate();
    }

    /**
     * A soft disc of radius r as an ALPHA_8 buffer of (2r+1) x (2r+1) bytes: where the spot is
     * healed and how strongly.
     */
    private byte[] spotMask(int r) {
        int size = r * 2 + 1;
        Bitmap mask = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8);
        Canvas c = new Canvas(mask);
        maskPaint.setMaskFilter(new BlurMaskFilter(Math.max(1.0f, r / 4.0f), BlurMaskFilter.Blur.NORMAL));
        c.drawCircle(r, r, r * 0.75f, maskPaint);
        ByteBuffer buff = ByteBuffer.allocate(mask.getByteCount());
        ((Buffer) buff).rewind();
        mask.copyPixelsToBuffer(buff);
        mask.recycle();
        return buff.array();
    }

    /**
     * Face reshape: for each face two pushes from the cheeks towards the middle, longer the
     * higher the value; the working copy starts again from the opened image, so values replace
     * each other.
     */
    private void reshapeFaces(int value) {
        NativeFunc.onEndSubMode(0);
        float[] pts = editorView.facePts;
        for (int i = 0; i < editorView.faceCount && pts != null; i++) {
            float l = pts[i * 4], t = pts[i * 4 + 1], r = pts[i * 4 + 2], b = pts[i * 4 + 3];
            int y = (int) (t + (b - t) * 0.7f);
            // A value of 100 pushes each cheek a tenth of the face width.
            int push = (int) ((r - l) * value / 1000.0f);
            NativeFunc.procImageSlim(2, (int) l, y, (int) l + push, y);
            NativeFunc.procImageSlim(2, (int) r, y, (int) r - push, y);
        }
    }

    /**
     * The slider and tile effects: the native side works off the image the tool opened with and
     * writes the working slot, which is read back once it is done.
     */
    public void runEffectAsync(final int value) {
        Log.debug("BeautyImage", "# runEffect mode=" + mode + " value=" + value);
        final int effectMode = mode;
        final int width = editorView.photoBitmap.getWidth(), height = editorView.photoBitmap.getHeight();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadRawFile.showLoading(editorView.context);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if (effectMode == 20) {
                    NativeFunc.procAutoRetouch(value, autoStrength, autoStrength);
                } else if (effectMode == 21 || effectMode == 22) {
                    NativeFunc.procBeautySkin(effectMode, value, 0);
                } else if (effectMode == 23) {
                    reshapeFaces(value);
                } else if (effectMode == 4) {
                    NativeFunc.procImageEffect(4, value, new byte[] {1, 0});
                } else if (AllEditorView.isModeFilter(effectMode)) {
                    // Filter ids run on from group to group: 1.. Bestie, 101.. Galaxy, 201.. Fantasy.
                    NativeFunc.procImageFilter(width, height, (effectMode - 60) * 100 + value);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                loadRawFile.hideLoading();
                // A tool closed meanwhile has already kept or dropped the working slot.
                if (mode == effectMode) {
                    Mainactivity.getBitmapPixel(editorView.photoBitmap, 2);
                    editorView.invalidate();
                }
            }
        }.execute();
    }

    public void draw(Canvas c) {
        try {
            if (touchState != 1) return;
            if (mode == 24) {
                c.drawCircle(downPoint.x, downPoint.y, slimRadius, strokePaint);
                c.drawLine(downPoint.x, downPoint.y, movePoint.x, movePoint.y, strokePaint);
            } else if (mode == 25) {
                c.drawCircle(movePoint.x, movePoint.y, spotRadius, strokePaint);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isTouchHandled() {
        return touchHandled;
    }

    /**
     * Slimming pushes the outline from where a finger goes down to where it lifts; the blemish
     * tool heals where a finger lifts. A second finger hands the gesture to the zoom.
     */
    public void onTouch(MotionEvent ev) {
        touchHandled = false;
        if (mode != 24 && mode != 25) return;
        try {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(ev.getX(), ev.getY());
                    movePoint.set(ev.getX(), ev.getY());
                    touchState = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchState = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchState == 1) {
                        movePoint.set(ev.getX(), ev.getY());
                        touchHandled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchState == 1) {
                        touchState = 0;
                        Matrix inv = new Matrix();
                        editorView.getPhotoMatrix().invert(inv);
                        float[] pts = new float[] {downPoint.x, downPoint.y, ev.getX(), ev.getY()};
                        inv.mapPoints(pts);
                        if (mode == 24) {
                            // Pushes shorter than 4 px are dropped, as a tap is no push.
                            if (Math.abs(pts[2] - pts[0]) < 4 && Math.abs(pts[3] - pts[1]) < 4) break;
                            pushStep(slimSteps, new int[] {(int) pts[0], (int) pts[1], (int) pts[2], (int) pts[3]}, 1);
                        } else {
                            int r = Math.max(1, (int) inv.mapRadius(spotRadius));
                            pushStep(healSteps, new int[] {(int) pts[2], (int) pts[3], r}, 2);
                        }
                    }
                    break;
                default:
                    break;
            }
            editorView.invalidate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
