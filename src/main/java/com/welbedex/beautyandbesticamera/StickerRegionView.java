/*
 * Keeps a shape as x,y vertices in a FlareFrame and previews dragging, pinch scaling, rotation and
 * edge-drag scaling without changing those vertices until commit. The mode bit field tracks state:
 * -1 idle, 1 placed, 2 dragging, 4 edge-dragging, 8 pinching. onTouchDown picks the mode,
 * onTouchMove and onScale fill in offsets, factors and a pivot, and draw or getPath rebuild the
 * shared path from a transformed copy. commit applies the same transform to the stored vertices
 * and clears the pending values.
 */
package com.welbedex.beautyandbesticamera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * Draws an editable region over an image. The region can be an oval or a polygon.
 */
public class StickerRegionView {

	private Paint dashedPaint;
	private Paint solidPaint;
	private Paint handlePaint;
	private Paint shadePaint;

	private float scaleX = 0;
	private float scaleY = 0;

	/**
	 * Shape of the region
	 */
	public int shape = 0;

    /**
	 * Dashed or Solid outline
	 */
	public boolean dashed = true;
	
	/**
	 * When set to false, the region is not drawn unless it is being edited
	 */
	public boolean visible = true;
	
	/**
	 * When set to true, the user can scale the region by pinching inside it
	 */
	public boolean scalable = true;
	
	/**
	 * When set to true, the user can move the region by dragging inside it
	 */	
	public boolean translatable = true;
	
	/**
	 * When set to true, allows rotation with scaling
	 */	
	public boolean rotatable = false;
	
	/**
	 * When set to true, edge handles are drawn and dragging an edge scales the region
	 */
	public boolean showControls = false;

	Matrix matrix = new Matrix();
	
	private Path path = new Path();
	private FlareFrame frame = new FlareFrame();
	private RectF bounds = new RectF();
	/**
	 * Built with bitwise OR in onTouchDown, so a touch inside with both flags on gives 1|2|8 = 11;
	 * isEditing treats every value except 1 and -1 as editing.
	 */
	private int mode = -1;
	
	private boolean clipOutside = true;
	private boolean shadeEnabled = false;
	private boolean boundsMode = false;
	
	private PointF downPoint = new PointF();
	/**
	 * Scaling centre: onScale sets it from the gesture, while getTransformedPoints overwrites it
	 * with the bounding-box centre during an edge drag.
	 */
	private PointF pivot = new PointF();
	
	private float scale = 0;
	private float rotation = 0;
	
	private float offsetX = 0;
	private float offsetY = 0;
	
	static PointF tempSize = new PointF();
	
	public StickerRegionView() {
		initPaints();
		
		mode = -1;
	}
	
	public void initPaints() {
		dashedPaint = new Paint();
		dashedPaint.setStrokeWidth(2.5f);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setAntiAlias(true);
		dashedPaint.setColor(Color.WHITE);
		dashedPaint.setPathEffect(new DashPathEffect(new float[] {10, 5}, 0));

		solidPaint = new Paint();
		solidPaint.setStrokeWidth(2.5f);
		solidPaint.setStyle(Paint.Style.STROKE);
		solidPaint.setAntiAlias(true);
		solidPaint.setColor(Color.WHITE);
		
		handlePaint = new Paint();
		handlePaint.setStyle(Paint.Style.FILL);
		handlePaint.setAntiAlias(true);
		handlePaint.setColor(Color.WHITE);			
		
		shadePaint = new Paint();
		shadePaint.setARGB(150, 50, 50, 50);
		
		bounds = new RectF(-1.1678679E09F, -1.1678679E09F, 5000, 5000);
	}

	/**
	 * New vertices put the region in mode 1, drawn but not being edited.
	 */
	public void setPoints(float[] pts, int count, int shape) {
		frame.setPoints(pts, count);
		this.shape = shape;
		mode = 1;
	}

	
	public void reset() {
		mode = -1;
		offsetX = 0;
		offsetY = 0;
		frame.clear();
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	/**
	 * Works on a copy so stored vertices stay untouched until commit; bit 8 is tested before bit
	 * 4, so a pinch never applies scaleX or scaleY. Returns the copy without offsets, or null if
	 * copying fails.
	 */
	private float[] getTransformedPoints() {
		try {		
			float[] points =  frame.getPointsCopy();

			try {
				if ((mode & 8) != 0) {
					matrix.reset();
					if (scale != 0) {
						matrix.postScale(scale, scale, pivot.x, pivot.y); 
					}
					
					if (rotation != 0) {						
						matrix.postRotate(rotation, pivot.x, pivot.y);						
					}

					matrix.mapPoints(points);
					
				} else if ((mode & 4) != 0) {
					
					getMidPoint(points, pivot);
					
					matrix.reset();
					// A factor of 0 or less on an axis leaves that axis at scale 1.
					if (scaleX > 0 && scaleY > 0) {						
						matrix.postScale(scaleX, scaleY, pivot.x, pivot.y); 
					} else if (scaleX > 0) {
						matrix.postScale(scaleX, 1, pivot.x, pivot.y); 
					} else if (scaleY > 0) {
						matrix.postScale(1, scaleY, pivot.x, pivot.y); 
					}
					matrix.mapPoints(points);					
				}
				
	    		path.reset();
	    		
	            // shape 1 is an oval
	            if (shape == 1) {
	    			// The oval uses vertices 0 and 2 as opposite corners of its box, so it needs
	    			// at least three vertices.
	    			path.addOval(new RectF(points[0] + offsetX, 
	    					points[1] + offsetY, 
	    					points[4] + offsetX, 
	    					points[5] + offsetY), Path.Direction.CW);
	            } else {
        		    path.moveTo(points[0] + offsetX, points[1] + offsetY);        		
        		    for (int i = 2; i < points.length; i+=2) {
        			    path.lineTo(points[i] + offsetX, points[i + 1] + offsetY);
        		    }
        		    path.lineTo(points[0] + offsetX, points[1] + offsetY);
        		    path.lineTo((points[0] + points[2]) / 2 + offsetX, (points[1] + points[3]) / 2 + offsetY);
	            }
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
		    return points;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}		
		
	public void draw(Canvas canvas) {
		if (isIdle() || frame.isEmpty() || (!visible && !isEditing())) return;
		
		try {
			if (boundsMode && isEditing()) {
				drawOutline(canvas);
			}	
			
		    float[] points = getTransformedPoints();
		    
			Paint mPaint = (dashed) ? dashedPaint : solidPaint;
		    
			// Colour shows the state: one colour during pinch or edge scaling, another for other
			// edits such as dragging, white otherwise.
			if (scale != 0 || (mode & 4) != 0) {
				mPaint.setColor(Color.parseColor("#f9cc52"));
			} else {
				if (isEditing()) {
					 mPaint.setColor(Color.parseColor("#1FA9EE"));
				} else {
					mPaint.setColor(Color.WHITE);
				}				
			}						
			
		    if (shadeEnabled && clipOutside) {
		    	canvas.save();
		        // DIFFERENCE clipping confines the shade to the part of bounds outside the path,
		        // darkening everything around the region.
		        canvas.clipPath(path, Region.Op.DIFFERENCE);
		        canvas.drawRect(bounds, shadePaint);
		        canvas.restore();
		    }
	
	        canvas.drawPath(path, mPaint);
	        
	        if (showControls) {
	        	drawHandles(points, canvas);	
	        }	  
	        
	        if (!clipOutside) {
	        	if (shadeEnabled) {
	        		canvas.drawPath(path, shadePaint);
	        	}
	        	
	    		if (boundsMode) {
	    			RectF rect = new RectF(bounds.left + offsetX, bounds.top + offsetY, bounds.right + offsetX, bounds.bottom + offsetY);
	                canvas.drawRect(rect, mPaint);    			
	    		} else {
	                canvas.drawRect(bounds, mPaint);	        		
	    		}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the stored, untransformed vertices dashed, so the starting shape stays visible under
	 * the preview while editing.
	 */
	public void drawOutline(Canvas canvas) {
		try {
	        float[] points = frame.getPoints();
	        Path outline = new Path();
	        
	        if (shape == 1) {
				outline.addOval(new RectF(points[0], points[1], points[4], points[5]), Path.Direction.CW);	            
	        } else {
	    		outline.moveTo(points[0], points[1]);        		
	    		for (int i = 2; i < points.length; i+=2) {
				    outline.lineTo(points[i], points[i + 1]);
				}
				outline.lineTo(points[0], points[1]);
	        }
	        
			canvas.drawPath(outline, dashedPaint);
			
			if (!clipOutside) {
				canvas.drawRect(bounds, dashedPaint);	
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Places one dot at the middle of each side; with four vertices (eight floats) the loop runs i
	 * = 0, 2, 4 and the last call adds the side from the last vertex back to the first, four dots
	 * in all.
	 */
	public void drawHandles(float floats[], Canvas canvas) {		
		for (int i = 0; i < floats.length - 3; i+=2) {
			try {
				canvas.drawCircle((floats[i] + floats[i + 2]) / 2 + offsetX, (floats[i + 1] + floats[i + 3]) / 2 + offsetY, 6.5f, handlePaint);	
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
		}
		
		canvas.drawCircle((floats[0] + floats[floats.length - 2]) / 2 + offsetX, (floats[1] + floats[floats.length - 1]) / 2 + offsetY, 6.5f, handlePaint);	
	}	
	
	/**
	 * The path field holds only the last rebuild, so it is refreshed first.
	 */
	public Path getPath() {		
		getTransformedPoints();		
		return path;
	}

	public float getWidth() {
		getMaxWH(frame.getPoints(), tempSize);
		return tempSize.x;
	}
	
	/**
	 * Moves vertices and bounds from one view matrix to another by undoing base, then applying
	 * current; with base scale 2 and current scale 3, x = 100 becomes 50, then 150.
	 */
	public void transformBounds(Matrix base, Matrix current) {
		try {
			Matrix invert = new Matrix();
			base.invert(invert);
			
			if (!frame.isEmpty()) invert.mapPoints(frame.getPoints());
			invert.mapRect(bounds);
			
			if (!frame.isEmpty()) {
			    current.mapPoints(frame.getPoints());
			    frame.updateIntPoints();
			}
			current.mapRect(bounds);
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}	
	
	public boolean isEditing() {
		return (mode != 1 && mode != -1);
	}
	
	public boolean isIdle() {
		return (mode == -1);
	}
	
	/**
	 * Tests the drag bit before the pinch bit, so mode 11 that never reached onScale only
	 * translates. The edge-drag branch reuses the pivot left by the last getTransformedPoints call
	 * rather than recomputing it.
	 */
	public void commit() {		
		if (!isIdle()) {
			if ((mode & 2) != 0) {
				frame.translate(offsetX, offsetY);
			} else if ((mode & 8) != 0) {
				matrix.reset();
				
				if (scale != 0) {
					matrix.postScale(scale, scale, pivot.x, pivot.y); 
				}
				
				if (rotation != 0) {						
					matrix.postRotate(rotation, pivot.x, pivot.y);						
				}
				matrix.mapPoints(frame.getPoints());							
			} else if ((mode & 4) != 0) {
				matrix.reset();

				if (scaleX > 0 && scaleY > 0) {						
					matrix.postScale(scaleX, scaleY, pivot.x, pivot.y); 
				} else if (scaleX > 0) {
					matrix.postScale(scaleX, 1, pivot.x, pivot.y); 
				} else if (scaleY > 0) {
					matrix.postScale(1, scaleY, pivot.x, pivot.y); 
				}				
				matrix.mapPoints(frame.getPoints());
			}
			
		    frame.updateIntPoints();
		    
			mode = 1;
			offsetX = 0;
			offsetY = 0;
			scale = 0;
			rotation = 0;
			
			scaleX = 0;
			scaleY = 0;			
		}
	}

	/**
	 * Clears pending values, then picks a mode: near an edge with controls shown gives 4 alone;
	 * inside gives 1 plus 2 and 8 as allowed; elsewhere it stays 1, which isEditing reports as not
	 * editing.
	 */
	public void onTouchDown(float x, float y) {
		mode = 1;
		
		offsetX = 0;
		offsetY = 0;
		
		scale = 0;
		rotation = 0;
		
		scaleX = 0;
		scaleY = 0;
		
		downPoint.x = x;
		downPoint.y = y;
		
		if (frame.isNearEdge(x, y) && showControls) {
			mode = 4;			
		} else if (frame.isInside(x, y)) {		
			if (translatable) {
				mode |= 2;
			}
			
			if (scalable) {
				mode |= 8;			
			}
		}
	}	
	
	/**
	 * Acts only after a touch that set bit 8, and drops factors of 0.25 or less and NaN. A pending
	 * drag offset is moved into the vertices first, since after mode becomes 8 commit would ignore
	 * it.
	 */
	public void onScale(float scale, float rotation, PointF pivot) {		
		if (isIdle() || (mode & 8) == 0) return;
		if (!scalable && !rotatable) return;
		if (!(scale > 0.25)) return;
		
		try {
			if ((mode & 2) != 0) {
				frame.translate(offsetX, offsetY);				
				offsetX = offsetY = 0;
			}
			
			mode = 8;
	
			if (scalable) this.scale = scale;
			if (rotatable) this.rotation = rotation;
			
			this.pivot.set(pivot.x, pivot.y);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Values are measured from the down point, not the previous move. An edge-drag factor is 1
	 * plus the drag over the frame size, signed by which side of the pivot the touch began: width
	 * 200, start right, dx = 50 gives 1.25; start left, dx = -50 also gives 1.25.
	 */
	public void onTouchMove(float x, float y) {
        
        if (isIdle()) return;
	        
		float dx = x - downPoint.x;
		float dy = y - downPoint.y;
		
		if ((mode & 2) != 0) {
			offsetX = dx;
			offsetY = dy;
		} else if ((mode & 4) != 0) {
			getMaxWH(frame.getPoints(), tempSize);
			if (downPoint.x > pivot.x) {
				scaleX = (dx / tempSize.x) + 1;
			} else {
				scaleX = 1 - (dx / tempSize.x);
			}
			
	        if (downPoint.y > pivot.y) {	        	
	        	scaleY = (dy / tempSize.y) + 1;	        	
	        } else {	        	
	        	scaleY = 1 - (dy / tempSize.y);	        	
	        }
		}
	}
	
	/**
	 * Writes the bounding-box width and height; (0,0), (100,0), (100,50), (0,50) give 100 by 50.
	 */
	public static void getMaxWH(float[] floats, PointF point) {
		float maxX = floats[0];
		float maxY = floats[1];

		float minX = maxX;
		float minY = maxY;
		
		for (int i = 2; i < floats.length - 1; i+=2) {
			minX = Math.min(minX, floats[i]);
			maxX = Math.max(maxX, floats[i]);
			
			minY = Math.min(minY, floats[i + 1]);
			maxY = Math.max(maxY, floats[i + 1]);
		}
		
		point.x = maxX - minX;
		point.y = maxY - minY;
	}	
	
	/**
	 * Writes the bounding-box centre; the vertices above give (50, 25).
	 */
	public static void getMidPoint(float[] floats, PointF point) {
		float maxX = floats[0];
		float maxY = floats[1];

		float minX = maxX;
		float minY = maxY;
		
		for (int i = 2; i < floats.length - 1; i+=2) {
			minX = Math.min(minX, floats[i]);
			maxX = Math.max(maxX, floats[i]);
			
			minY = Math.min(minY, floats[i + 1]);
			maxY = Math.max(maxY, floats[i + 1]);
		}
		
		point.x = minX + (maxX - minX) / 2;
		point.y = minY + (maxY - minY) / 2;
		
	}		
	
}
