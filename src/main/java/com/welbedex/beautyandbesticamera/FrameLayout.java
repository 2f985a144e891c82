/*
 * Keeps the stickers laid over a photo in an AllEditorView and handles adding, picking, dragging,
 * pinching and deleting them. Stickers are drawn in list order, so the last one is on top, and a
 * touched sticker is moved to the end. savedMatrix holds the last photo matrix seen: setMode takes
 * a snapshot, and each setPhotoMatrix moves every sticker from that matrix to the new one, so
 * setMode must run first. drawToCanvas maps stickers back through the inverse photo matrix. Most
 * public methods catch and print any exception instead of passing it on.
 */
package com.welbedex.beautyandbesticamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.sellelia.makeup.instaface.libapi.BitmapHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FrameLayout {

    private Paint paint;
    /**
     * Set by setMode; the value 45 makes addSticker place one sticker per detected face.
     */
    private int mode = 0;
    /**
     * Id of the chosen edit option, -1 for none; 0 also widens and raises face stickers in
     * addFaceStickers.
     */
    private int selectedId = -1;
    private List<StickerViewForAll> stickers;
    private StickerViewForAll selectedSticker = null;

    /**
     * Set false by setMode and true again by finishEditing.
     */
    private boolean active = true;
    private Matrix savedMatrix = null;

    /// base touch interface
    private PointF touchPoint;
    private int touchMode = 0;
    /**
     * Finger spacing and angle taken when the second finger goes down; move events subtract them
     * to get the change since then.
     */
    private float startSpacing = 1;
    private float startRotation = 0;


    private AllEditorView editorView;

    public FrameLayout(AllEditorView view) {
        stickers = new ArrayList<>();

        touchPoint = new PointF();
        editorView = view;

        initPaint();
    }

    public void initPaint() {
        touchMode = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    public void release() {
        try {
            int count = stickers.size();
            for (int i = 0; i < count; i++) {
                stickers.get(i).release();
            }
            stickers.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void draw(Canvas canvas) {
        try {
            int count = stickers.size();
            // List order is draw order, so later stickers cover earlier ones.
            for (int i = 0; i < count; i++) {
                stickers.get(i).draw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap, String stickerName) {
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            Random random = new Random();
            // nextInt() can be negative, so the remainder lies between -(screenWidth/3) and
            // screenWidth/3; for a width of 1080 that is 270 plus -359..359.
            int posx = StaterActivity.screenWidth / 4 + random.nextInt() % (StaterActivity.screenWidth / 3);
            // Same spread vertically, from a quarter of the height, moved down a further 50 dp.
            int posy = StaterActivity.screenHeight / 4 + random.nextInt() % (StaterActivity.screenHeight / 4) + loadRawFile.dp2Px(50.0F);

            // The width is at least a third of the screen and grows to the bitmap's own width when
            // that is larger.
            int desiredWidth = StaterActivity.screenWidth / 3 < w ? w : StaterActivity.screenWidth / 3;

            // Caps the width at 1.5 screen widths: on a 1080 screen a 400-pixel bitmap stays 400
            // and a 2000-pixel one becomes 1620.
            desiredWidth = desiredWidth <= (int) (StaterActivity.screenWidth / 2f * 3) ? desiredWidth : (int) (StaterActivity.screenWidth / 2f * 3);
            // The height keeps the bitmap's aspect ratio, so a 400x200 bitmap gives 200.
            int desiredHeight = (int) ((float)desiredWidth * h / w);

            // An even nextInt() gives sign 1; an odd one gives a remainder of 1 or -1, and so sign
            // -1.
            int sign = (random.nextInt() % 2 == 0 ? 1 : -1);
            // The product may be negative, so the remainder is in -3..3, and the angle stays in
            // -3..3 after the sign.
            int angle = sign * (random.nextInt() * 15 % 4);

            StickerViewForAll sticker = new StickerViewForAll();
            sticker.setFlags(true, true, true);
            sticker.setOptions(true, true, false);
            sticker.setAlpha(255);
            sticker.setName(stickerName);
            sticker.setBounds(posx, posy, posx + desiredWidth, posy + desiredHeight);
            sticker.setBitmap(bitmap, true);
            sticker.setRotation(angle);

            stickers.add(sticker);

            // The new sticker becomes the only selected one.
            if (selectedSticker != null) {
                selectedSticker.setSelected(false);
            }
            selectedSticker = sticker;
            selectedSticker.setSelected(true);

            editorView.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A text sticker: the text in white with a shadow, placed like any other sticker. */
    public void setText(String text) {
        setBitmap(BitmapHelper.text2Bitmap(text, Typeface.DEFAULT, Color.WHITE, true), text);
    }

    /**
     * coords holds four floats per face: left, top, right, bottom in bitmap pixels. The first
     * sticker reuses the bitmap and the others get their own mutable copies, so no two stickers
     * share one Bitmap object. Each sticker spans the face's width (widened by dw on both sides)
     * and begins above the face's top, keeping the bitmap's aspect ratio.
     */
    public void addFaceStickers(Bitmap bitmap, String stickerName) {
        try {
            // With no faces detected, falls back to the random placement of setBitmap.
            if (editorView.faceCount <= 0) {
                setBitmap(bitmap, stickerName);
            } else {
                int count = editorView.faceCount;
                float[] coords = editorView.facePts;

                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                for (int i = 0; i < count; i++) {
                    StickerViewForAll sticker = new StickerViewForAll();
                    sticker.setFlags(true, true, true);
                    sticker.setOptions(true, true, false);
                    sticker.setAlpha(255);
                    sticker.setName(stickerName);

                    if (i == 0) sticker.setBitmap(bitmap, true);
                    else sticker.setBitmap(bitmap.copy(bitmap.getConfig(), true), true);

                    // When selectedId is 0, the sticker is widened by an eighth of the face width
                    // on each side.
                    float dw = selectedId == 0 ? (coords[i * 4 + 2] - coords[i * 4 + 0]) / 8 : 0;

                    // ih is the widened width scaled by the bitmap's h/w, so the bitmap keeps its
                    // proportions.
                    float ih = (coords[i * 4 + 2] + dw - (coords[i * 4 + 0] - dw)) * h/w;
                    // The top sits above the face top by a quarter of the face width when
                    // selectedId is 0, and by an eighth otherwise. Example: face 100..260 wide
                    // with top 200, selectedId 0, bitmap 320x160 gives dw 20, ih 100, top 160,
                    // bottom 260, so the box is (80,160,280,260).
                    float bottom = coords[i * 4 + 1] - (selectedId == 0 ? (coords[i * 4 + 2] - coords[i * 4 + 0]) / 4 : (coords[i * 4 + 2] - coords[i * 4 + 0]) / 8) + ih;

                    float[] placement = new float[]{coords[i * 4 + 0] - dw, bottom - ih, coords[i * 4 + 2] + dw, bottom};
                    Matrix photoMatrix = editorView.getPhotoMatrix();
                    // mapPoints works in place, turning the bitmap-pixel box into view
                    // coordinates.
                    photoMatrix.mapPoints(placement);

                    sticker.setBounds(placement[0], placement[1], placement[2], placement[3]);

                    stickers.add(sticker);

                    if (selectedSticker != null) {
                        selectedSticker.setSelected(false);
                    }
                    // Each sticker takes over the selection in turn, so the last face's sticker
                    // stays selected.
                    selectedSticker = sticker;
                    selectedSticker.setSelected(true);
                }
                editorView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snapshot is the starting point for setPhotoMatrix, so this must run before it.
     */
    public void setMode(int editMode, int id) {
        try {
            mode = editMode;
            selectedId = id;
            active = false;
            touchMode = 0;

            // A separate copy, so later changes to the matrix object returned by the editor don't
            // alter the snapshot.
            savedMatrix = new Matrix(editorView.getPhotoMatrix());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishEditing(boolean isApply) {
        try {
            // The selected sticker is deselected but still held, so isTouchHandled keeps returning
            // true.
            active = true;
            if (selectedSticker != null) {
                selectedSticker.setSelected(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSticker(String path) {
        try {
            Bitmap bitmap = loadFromRaw.getBitmapPath(path, 1);
            if (bitmap == null) return;
            // Mode 45 places one sticker per face in editorView.facePts.
            if (mode == 45) {
                addFaceStickers(bitmap, path);
            } else {
                setBitmap(bitmap, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyOption(Mainactivity.EditOption item) {
        try {

            // Tapping the option that is already chosen passes -1 to showStickerPanel and leaves
            // selectedId unchanged; tapping another option switches to it.
            if (selectedId == item.id) {
                editorView.getEditor().showStickerPanel(-1);
            } else {
                selectedId = item.id;
                editorView.getEditor().showStickerPanel( selectedId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPhotoMatrix(Matrix matrix) {
        try {
            int count = stickers.size();
            for (int i = 0; i < count; i++) {
                // Each sticker gets both the old and the new matrix and moves by the difference
                // between them.
                stickers.get(i).transform(savedMatrix, matrix);
            }
            // A copy of the new matrix becomes the starting point for the next call.
            savedMatrix = new Matrix(matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawToCanvas(Canvas canvas) {
        try {
            Matrix inverse = new Matrix();
            Matrix matrix = editorView.getPhotoMatrix();
            // If the matrix cannot be inverted, inverse stays the identity from the constructor,
            // so stickers are drawn unmapped.
            matrix.invert( inverse );

            int count = stickers.size();
            for (int i = 0; i < count; i++) {
                stickers.get(i).draw(canvas, inverse );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchDown( float mx, float my ) {
        try {
            // Every touch-down clears the selection first, so a touch that hits nothing leaves no
            // sticker selected.
            if (selectedSticker != null) selectedSticker.setSelected(false);
            selectedSticker = null;
            int count = stickers.size();
            // Walks from the end, so the topmost sticker under the finger wins.
            for (int i = count - 1; i >= 0; i--) {
                StickerViewForAll sticker = stickers.get(i);
                sticker.onTouchDown( mx, my );
                if (sticker.isTouched()) {
                    selectedSticker = sticker;
                    selectedSticker.setSelected(true);

                    // Moving the hit sticker to the end draws it on top from now on.
                    stickers.remove(i);
                    stickers.add(selectedSticker);
                    break;
                }
            }

            // After the move the selected sticker is the last item, so removing index size()-1
            // removes exactly that sticker.
            if (selectedSticker != null && selectedSticker.shouldRemove()) {
                stickers.remove(stickers.size() - 1);
                selectedSticker.release();
                selectedSticker = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchMove(float mx, float my) {
        try {
            if (selectedSticker != null) {
                selectedSticker.onTouchMove( mx, my );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPinchScale(float spacingChange, float rotation) {
        try {
            if (selectedSticker != null) {
                // The sticker is shown unselected during a pinch and selected again in onTouchUp.
                selectedSticker.setSelected(false);
                selectedSticker.scale(spacingChange, rotation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onTouchUp() {
        try {
            if (selectedSticker != null) {
                selectedSticker.finishTouch();
                selectedSticker.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTouchHandled() {
        return (selectedSticker != null);
    }

    // touchMode: 0 = none, 1 = drag, 2 = scale/rotate
    public void onTouch(MotionEvent event) {
        try {
            float spacingChange, newRot;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:   // touch down so pick the touched sticker
                    touchPoint.set(event.getX(), event.getY());
                    // The touch point is saved before hit-testing.
                    onTouchDown(event.getX(), event.getY());
                    touchMode = 1;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    // Baselines for the pinch, which later moves are measured against.
                    startSpacing = loadRawFile.spacing(event);
                    startRotation = loadRawFile.rotation(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture: touchMode goes to 0, and moves are
                // ignored until the next ACTION_DOWN.
                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    touchMode = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchMode == 1) {
                        onTouchMove(event.getX(), event.getY());
                    } else if (touchMode == 2) {
                        spacingChange = loadRawFile.spacing(event);
                        // A spacing of 10 pixels or less counts as no change; otherwise it is
                        // relative to the start, so 260 against a start of 200 gives 60.
                        if (spacingChange > 10f) {
                            spacingChange -= startSpacing;
                        } else spacingChange = 0;
                        newRot = 0;
                        // Rotation is only measured while at least two pointers are down.
                        if (event.getPointerCount() >= 2) {
                            newRot = loadRawFile.rotation(event) - startRotation;
                        }

                        onPinchScale(spacingChange, newRot);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
