/*
 * Manages four overlay image layers on a face photo, plus one working view that holds a copy of
 * whichever layer is being edited. setLandmarks builds four quad points from a landmark array and
 * calls beginEdit, which clears the layers and maps the quad into view space. setLayer or
 * applyPhoto then load a bitmap, and placeLayer sizes, positions and rotates it so that two anchor
 * points in the bitmap land on two quad points. selectLayer copies a layer into the working view,
 * and touch and opacity calls act on that copy until applySelection writes it back or drops it.
 * updateMatrix keeps every layer and the quad in step when the photo matrix changes.
 */
package com.sellelia.makeup.instaface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.Toast;

import com.sellelia.makeup.instaface.libapi.AppUtil;
import com.sellelia.makeup.instaface.libapi.MyData;

public class AccesariesData {

    /**
     * The fields declared further down get their initial values before this body runs, so init can
     * already use touchState and the layer views.
     */
    public AccesariesData(MainViewForAll mainViewForAll){
        this.mainView = mainViewForAll;
        init();
    }
    private MainViewForAll mainView;

    /**
     * Eight floats forming four x,y points, kept in view space between calls. Indices 0-3 guide
     * every layer except 2, and indices 4-7 guide layer 2. The array is null until setLandmarks,
     * so beginEdit and placeLayer fall into their catch blocks before then.
     */
    public float quadPoints[] = null;
    /**
     * False at start and after selectLayer picks an empty layer. applyPhoto then places the first
     * image by landmarks and sets this to true, so later images keep the box already on the view.
     */
    public boolean needsAdjust = false;

    private int selectedIndex = -1; // selected layer (1 - 4), -1 when none is selected
    /**
     * Working copy of the selected layer. draw shows it in place of that layer, and only
     * applySelection writes it back.
     */
    private MainViewForAssarys activeView = new MainViewForAssarys();
    //============TAO 4 Overlay================
    private MainViewForAssarys firstLayer = new MainViewForAssarys();
    private MainViewForAssarys secondLayer = new MainViewForAssarys();
    private MainViewForAssarys thirdLayer = new MainViewForAssarys();
    private MainViewForAssarys fourthLayer = new MainViewForAssarys();

    /**
     * Asset id and 0-255 opacity per layer, both indexed through getLayerIndex, so layer 1 is at
     * slot 0 and layer 4 at slot 3.
     */
    private int[] layerIds = new int[5];
    private int[] layerOpacities = new int[5];
    /**
     * previousLayerId holds the asset id captured by selectLayer, so a rejected edit can restore
     * it.
     */
    private int previousLayerId = -1, lastIndex = -1;

    private boolean isDragEnabled = false;
    private boolean isReady = true;
    /**
     * Photo matrix last applied to the layers and the quad. updateMatrix uses it as the starting
     * side of each change, and beginEdit sets it before any update.
     */
    private Matrix savedMatrix = null;

    public void init(){

        touchState = 0;

        activeView.setModeFlags(false,true, true);
        activeView.setEditFlags(true, false, true);

        resetLayers();
    }

    /**
     * Clears every layer and restores default opacities on the 0-255 scale, where 200 is about 78%
     * and 100 about 39%. layerIds are left unchanged.
     */
    public void resetLayers(){
       try {
           secondLayer.clear();
           firstLayer.clear();
           thirdLayer.clear();
           fourthLayer.clear();

           layerOpacities[0] = 200;
           layerOpacities[1] = 100;
           layerOpacities[2] = 200;
           layerOpacities[3] = 180;

           firstLayer.setOpacity(layerOpacities[0]);
           secondLayer.setOpacity(layerOpacities[1]);
           thirdLayer.setOpacity(layerOpacities[2]);
           fourthLayer.setOpacity(layerOpacities[3]);
       }catch (Exception e)
       {
        e.printStackTrace();
       }
    }

    /**
     * Draws layers 1 to 4 in order, so later layers cover earlier ones. The selected layer is
     * skipped because the working copy stands in for it, drawn last and therefore on top.
     */
    public void draw (Canvas canvas) {
        try {
            if (selectedIndex != 1 && !firstLayer.isEmpty())
                firstLayer.draw(canvas);
            if (selectedIndex != 2 && !secondLayer.isEmpty())
                secondLayer.draw(canvas);
            if (selectedIndex != 3 && !thirdLayer.isEmpty())
                thirdLayer.draw(canvas);
            if (selectedIndex != 4 && !fourthLayer.isEmpty())
                fourthLayer.draw(canvas);
            if (selectedIndex != -1)
                activeView.draw(canvas);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    };

    /**
     * Loads layer 1-4 into the working view and returns its settings. x is the opacity as a whole
     * percent: 200 gives 200/255*100 = 78.4, truncated to 78. y is the layer's asset id, or 0 when
     * the layer is empty. An id outside 1-4 reads slot 0 for previousLayerId but copies nothing
     * into the working view.
     */
    public Point selectLayer (final int layer) {
        Point point = new Point();

        selectedIndex = layer;
        needsAdjust = true;

        // Captured before any edit, so applySelection(false) can put it back.
        previousLayerId = layerIds[getLayerIndex (selectedIndex)];
        switch (selectedIndex) {
            case 1:
                activeView.copyFrom(firstLayer);
                if ( firstLayer.isEmpty() ) {
                    needsAdjust = false;
                }
                break;
            case 2:
                activeView.copyFrom(secondLayer);
                if ( secondLayer.isEmpty() ) {
                    needsAdjust = false;
                }
                break;
            case 3:
                activeView.copyFrom(thirdLayer);
                if ( thirdLayer.isEmpty() ) {
                    needsAdjust = false;
                }
                break;
            case 4:
                activeView.copyFrom(fourthLayer);
                if ( fourthLayer.isEmpty() ) {
                    needsAdjust = false;
                }
                break;
        }

        point.x = (int) (activeView.getOpacity() / 255.0 * 100.0);
        point.y = !activeView.isEmpty() ? previousLayerId : 0;

        return point;
    }





    public Bitmap getEyesBitmap () {
        return firstLayer.getBitmap();
    }

    public Bitmap getLipsBitmap () {
        return secondLayer.getBitmap();
    }

    public Bitmap getDrawBitmap () {
        return thirdLayer.getBitmap();
    }

    public Bitmap getHalloBitmap () {
        return fourthLayer.getBitmap();
    }

    /**
     * Fits the bitmap to two quad points. scale is the quad's x gap divided by AppUtil.spacing of
     * the two anchor points in the bitmap. The box then extends from the first anchor to the left
     * and top, and from the second anchor to the right and bottom. For layer 2 with scale 0.5 and
     * quadPoints[4] = 300, left = 300 - 0.5*40 = 280. The box and the rotation are set on the view
     * passed in.
     */
    public void placeLayer (Bitmap bitmap, int layer, MainViewForAssarys view)
    {
        try
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // bring the face points back into photo coordinates
            Matrix inverseMatrix = new Matrix();
            // The quad is taken into photo space here so it matches the bitmap's scale, and it is
            // mapped back to view space at the end.
            mainView.getPhotoMatrix().invert(inverseMatrix);
            inverseMatrix.mapPoints(this.quadPoints);
            float rotate;
            float scale;
            float left;
            float top;
            float right;
            float bottom;
            // Layer 2 uses the quad points at 4-7 with its own anchors. Layers 1, 4 and any other
            // value use the points at 0-3, each with different anchors, and the final branch
            // covers layer 3.
            if (layer == 2.0F)
            {
                float[] anchors = new float[4];
                anchors[0] = 40.0F;
                anchors[1] = 55.0F;
                anchors[2] = 214.0F;
                anchors[3] = 55.0F;
                scale = (this.quadPoints[6] - this.quadPoints[4]) / AppUtil.spacing(anchors[0], anchors[1], anchors[2], anchors[3]);
                left = this.quadPoints[4] - scale * anchors[0];
                top = this.quadPoints[5] - scale * anchors[1];
                right = scale * (width - anchors[2]) + this.quadPoints[6];
                bottom = scale * (height - anchors[3]) + this.quadPoints[7];
                rotate = AppUtil.rotate(this.quadPoints[4], this.quadPoints[5], this.quadPoints[6], this.quadPoints[7]);
            }
            else if (layer == 1.0F)
            {
                float[] anchors = new float[4];
                anchors[0] = 132.0F;
                anchors[1] = 198.0F;
                anchors[2] = 265.0F;
                anchors[3] = 198.0F;
                scale = (this.quadPoints[2] - this.quadPoints[0]) / AppUtil.spacing(anchors[0], anchors[1], anchors[2], anchors[3]);
                left = this.quadPoints[0] - scale * anchors[0];
                top = this.quadPoints[1] - scale * anchors[1];
                right = scale * (width - anchors[2]) + this.quadPoints[2];
                bottom = scale * (height - anchors[3]) + this.quadPoints[3];
                rotate = AppUtil.rotate(this.quadPoints[0], this.quadPoints[1], this.quadPoints[2], this.quadPoints[3]);
            }
            else if (layer == 4.0F)
            {
                float[] anchors = new float[4];
                anchors[0] = 102.0F;
                anchors[1] = 132.0F;
                anchors[2] = 245.0F;
                anchors[3] = 130.0F;
                scale = (this.quadPoints[2] - this.quadPoints[0]) / AppUtil.spacing(anchors[0], anchors[1], anchors[2], anchors[3]);
                left = this.quadPoints[0] - scale * anchors[0];
                top = this.quadPoints[1] - scale * anchors[1];
                right = scale * (width - anchors[2]) + this.quadPoints[2];
                bottom = scale * (height - anchors[3]) + this.quadPoints[3];
                rotate = AppUtil.rotate(this.quadPoints[0], this.quadPoints[1], this.quadPoints[2], this.quadPoints[3]);
            }
            else
            {
                float[] anchors = new float[4];
                anchors[0] = 140.0F;
                anchors[1] = 248.0F;
                anchors[2] = 377.0F;
                anchors[3] = 251.0F;
                scale = (this.quadPoints[2] - this.quadPoints[0]) / AppUtil.spacing(anchors[0], anchors[1], anchors[2], anchors[3]);
                left = this.quadPoints[0] - scale * anchors[0];
                top = this.quadPoints[1] - scale * anchors[1];
                right = scale * (width - anchors[2]) + this.quadPoints[2];
                bottom = scale * (height - anchors[3]) + this.quadPoints[3];
                rotate = AppUtil.rotate(this.quadPoints[0], this.quadPoints[1], this.quadPoints[2], this.quadPoints[3]);
            }
            float[] bounds = new float[4];
            bounds[0] = left;
            bounds[1] = top;
            bounds[2] = right;
            bounds[3] = bottom;
            // The box corners are mapped back to view space before they reach the view.
            mainView.getPhotoMatrix().mapPoints(bounds);
            view.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
            view.setRotation(rotate);
            // Restores the quad to view space, undoing the inversion done at the start.
            mainView.getPhotoMatrix().mapPoints(this.quadPoints);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Loads the image into the working view and also passes it to MyData.savebitmap. The image is
     * placed by landmarks only when needsAdjust is false, as selectLayer leaves it for an empty
     * layer; otherwise the view keeps its current box. On any exception it shows a toast and
     * returns false.
     */
    public boolean applyPhoto(String path) {
        boolean isSuccess;
        try {
            Bitmap maskedBitmap = MyData.getBitmapPath(path, 1);

            MyData.savebitmap (maskedBitmap);

            activeView.setBitmap(maskedBitmap, false);

            if (!needsAdjust) {
                placeLayer (maskedBitmap, selectedIndex, activeView);
            }

            needsAdjust = true;
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mainView.context, "Error occurred!", Toast.LENGTH_LONG).show();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Fills a layer directly, without going through the working view. Ids 1-3 pick their own
     * layer, and any other id picks the fourth. Opacity arrives as a percent: 50 gives 50/100*255
     * = 127.5, stored as 127. Unlike applyPhoto, this always places the bitmap by landmarks.
     * Returns false on any exception, with no toast.
     */
    public boolean setLayer(int layerId, int assetId, String path, int opacity) {
        boolean isSuccess;
        try {
            MainViewForAssarys view;
            if (layerId == 1) {
                view = firstLayer;
            }
            else if (layerId == 2) {
                view = secondLayer;
            }
            else if (layerId == 3) {
                view = thirdLayer;
            }
            else {
                view = fourthLayer;
            }

            int layerIndex = getLayerIndex(layerId);

            layerOpacities[layerIndex] = (int) (opacity / 100.0F * 255.0F);

            layerIds[layerIndex] = assetId;

            Bitmap maskedBitmap = MyData.getBitmapPath(path, 1);

            view.setBitmap( maskedBitmap, false);
            view.setOpacity(layerOpacities[layerIndex]);

            placeLayer(maskedBitmap, layerId, view);

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Starts a fresh session: no selection, all layers cleared, and the current photo matrix saved
     * for updateMatrix. The quad arrives in photo space and is mapped into view space here, so
     * setLandmarks must fill quadPoints first.
     */
    public void beginEdit () {
        try {
            isReady = false;
            isDragEnabled = false;
            selectedIndex = -1;

            savedMatrix = new Matrix (mainView.getPhotoMatrix ());

            touchState = 0;

            firstLayer.clear();
            secondLayer.clear();
            thirdLayer.clear();
            fourthLayer.clear();

            savedMatrix.mapPoints(quadPoints);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Resets the same selection and touch state as beginEdit but keeps the layers, the quad and
     * savedMatrix.
     */
    public void resetState () {
        try {
            isReady = false;
            isDragEnabled = false;
            selectedIndex = -1;

            touchState = 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Commits or discards any pending selection, then on accept passes the main view's bitmap to
     * Helpers.nativeSetPhoto.
     */
    public void finishEdit (boolean accept) {
        try {
            isReady = true;
            isDragEnabled = false;

            if (selectedIndex != -1) {
                applySelection (accept);
            }
            if ( accept) {
                Helpers.nativeSetPhoto ( mainView.bitmap, 2);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * On accept, the working copy is written into the selected layer and the working view is
     * released. On reject, the layer itself is left untouched, its saved asset id is restored and
     * the working view is cleared. In both cases the selection ends.
     */
    public void applySelection (boolean accept) {
        if ( accept) {
            switch (selectedIndex) {
                case 1:
                    firstLayer.applyFrom (activeView);
                    break;
                case 2:
                    secondLayer.applyFrom(activeView);
                    break;
                case 3:
                    thirdLayer.applyFrom(activeView);
                    break;
                case 4:
                    fourthLayer.applyFrom(activeView);
                    break;
            }

            activeView.release();
        } else {
            layerIds[getLayerIndex(selectedIndex)] = previousLayerId;
            activeView.clear();
        }

        selectedIndex = -1;
        isDragEnabled = false;

        mainView.invalidate();
    }

    /**
     * Index 0 means no asset, so the working view is cleared and 0 is recorded. Any other index is
     * stored as the selected layer's asset id, and its image is loaded through applyPhoto. With no
     * selection, the id goes to slot 0.
     */
    public void applyStripData (MainMakeupActivity.MainStrinData data) {
        int layerIndex = getLayerIndex(selectedIndex);
        if ( data.index == 0) {
            layerIds[layerIndex] = 0;
            activeView.clear();
        }
        else {
            layerIds[layerIndex] = data.index;
            applyPhoto(data.path);
        }

        mainView.invalidate();
    }

    /**
     * Stored for onTouchDown. The working view is only told while a layer is selected.
     */
    public void setDragEnabled (boolean isDragEnabled) {
        this.isDragEnabled = isDragEnabled;
        if ( selectedIndex != -1) {
            activeView.setDragEnabled(isDragEnabled);
        }

        mainView.invalidate();
    }

    /**
     * Converts percent to 0-255, so 40 gives 102. Only the working copy changes, and the layer
     * gets the value through an accepted applySelection.
     */
    public void setOpacity (int ptId, int percent) {
        if ( selectedIndex != -1) {
            activeView.setOpacity ( (int) (percent / 100.0 * 255.0));
        }

        mainView.invalidate();
    }

    /**
     * Moves every view and the quad from the saved matrix to the new one. The quad is first taken
     * back to photo space with the old inverse, then mapped with the new matrix. The copy at the
     * end makes the new matrix the starting side for the next call.
     */
    public void updateMatrix (Matrix matrix) {
        try {
            activeView.updateMatrix ( savedMatrix, matrix);
            secondLayer.updateMatrix( savedMatrix, matrix);
            firstLayer.updateMatrix( savedMatrix, matrix);
            thirdLayer.updateMatrix( savedMatrix, matrix);
            fourthLayer.updateMatrix( savedMatrix, matrix);

            // undo the previous matrix before applying the new one
            Matrix inverseMatrix = new Matrix();
            savedMatrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(quadPoints);
            matrix.mapPoints(quadPoints);

            savedMatrix = new Matrix (matrix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the layers onto a canvas in photo coordinates using the inverse photo matrix, with
     * layer 4 last so it sits on top. The working view is not drawn, so a pending selection must
     * be accepted before it appears.
     */
    public void drawAllLayers (Canvas canvas) {
        try
        {
            Matrix inverseMatrix = new Matrix();
            mainView.getPhotoMatrix().invert(inverseMatrix);
            if (!this.firstLayer.isEmpty()) {
                this.firstLayer.drawToPhoto(canvas, inverseMatrix);
            }
            if (!this.secondLayer.isEmpty()) {
                this.secondLayer.drawToPhoto(canvas, inverseMatrix);
            }
            if (!this.thirdLayer.isEmpty()) {
                this.thirdLayer.drawToPhoto(canvas, inverseMatrix);
            }
            if (!this.fourthLayer.isEmpty()) {
                this.fourthLayer.drawToPhoto(canvas, inverseMatrix);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least 110 floats read as x,y pairs. The first two quad points are midpoints of the
     * landmark points at 72/78 and 84/90. The last two copy the points at 96 and 108. Ends by
     * calling beginEdit, which clears all layers.
     */
    public void setLandmarks (float[] landmarks) {
        try {
            quadPoints = new float[8];
            quadPoints[0] = ( landmarks[72 + 0] + landmarks[78 + 0]) / 2.0F;
            quadPoints[1] = ( landmarks[72 + 1] + landmarks[78 + 1]) / 2.0F;
            quadPoints[2] = (landmarks[72 + 12] + landmarks[78 + 12]) / 2.0F;
            quadPoints[3] = (landmarks[72 + 13] + landmarks[78 + 13]) / 2.0F;
            quadPoints[4] = landmarks[96];
            quadPoints[5] = landmarks[96 + 1];
            quadPoints[6] = landmarks[96+ 12];
            quadPoints[7] = landmarks[96+ 13];
            beginEdit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears drag tracking. The working view only receives the touch when drag is enabled and a
     * layer is selected.
     */
    public void onTouchDown(float x, float y) {
        try {
            touchIndex = -1;
            dragIndex = -1;
            dragOffsetY = 0.0F;
            dragOffsetX = 0.0F;
            if ((!this.isDragEnabled) || (this.selectedIndex == -1)) {
                return;
            }
            this.activeView.onTouchDown(x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * With no selection, only the offset from touchDownPoint is tracked, and only while dragIndex
     * is non-negative. With a selection, the move goes to the working view during a one-finger
     * touch, whatever the drag setting.
     */
    public void onTouchMove(float x, float y) {
        try
        {
            if (this.selectedIndex == -1)
            {
                float dx = x - this.touchDownPoint.x;
                float dy = y - this.touchDownPoint.y;
                if (this.dragIndex >= 0)
                {
                    this.dragOffsetX = dx;
                    this.dragOffsetY = dy;
                }
                return;
            }
            if (this.touchState == 1) {
                this.activeView.onTouchMove(x, y);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * A selected layer's working view receives the release; otherwise drag tracking is reset.
     */
    public void onTouchUp()
    {
        try
        {
            if (this.selectedIndex != -1)
            {
                this.activeView.onTouchUp();
                return;
            }
            this.touchIndex = -1;
            this.dragIndex = -1;
            this.dragOffsetY = 0.0F;
            this.dragOffsetX = 0.0F;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * touchState is 1 after a first finger goes down, 2 once a second finger lands, and 0 after
     * the release. Moves pass on only in state 1, so a second finger stops the move until the next
     * down.
     */
    public void onTouchEvent(MotionEvent motionEvent) {
        try {

            int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    // touchDownPoint must be set before onTouchDown, because onTouchMove measures
                    // offsets against it.
                    this.touchDownPoint.set(motionEvent.getX(), motionEvent.getY());
                    onTouchDown(motionEvent.getX(), motionEvent.getY());
                    this.touchState = 1;
                    return;

                case MotionEvent.ACTION_UP:
                    onTouchUp();
                    this.touchState = 0;
                    return;

                case MotionEvent.ACTION_POINTER_DOWN:
                    this.touchState = 2;
                    return;

                case MotionEvent.ACTION_MOVE:
                    if (this.touchState == 1) {
                        onTouchMove(motionEvent.getX(), motionEvent.getY());
                    }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Maps layer ids 1-4 to array slots 0-3. Any other id, including -1 for no selection, falls
     * back to slot 0.
     */
    public int getLayerIndex(int layerId) {
        int layerIndex;
        if (layerId == 1) {
            layerIndex = 0;
        }
        else if (layerId == 2) {
            layerIndex = 1;
        }
        else if (layerId == 3) {
            layerIndex = 2;
        }
        else if (layerId == 4) {
            layerIndex = 3;
        }
        else {
            layerIndex = 0;
        }
        return layerIndex;
    }

    /**
     * Touch bookkeeping: touchDownPoint is the first finger's down position, and dragIndex with
     * the two offsets tracks a drag while no layer is selected.
     */
    private PointF touchDownPoint = new PointF();
    private int dragIndex = -1;
    private int touchIndex = -1;
    private int touchState = 0;
    private float dragOffsetX;
    private float dragOffsetY;
}
