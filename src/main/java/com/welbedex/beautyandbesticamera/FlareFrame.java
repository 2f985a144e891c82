/*
 * Stores a polygon as a flat array of x,y floats plus integer copies of each vertex, and answers
 * hit tests against it. setPoints must come first, because it allocates the integer arrays that
 * translate, isInside and isNearEdge read. Every change to the floats is followed by
 * updateIntPoints, so the integer copies stay in step. getPointsCopy hands out a single reused
 * buffer.
 */
package com.welbedex.beautyandbesticamera;

public class FlareFrame {
		private int[] xs;
		private int[] ys;
		private int pointCount = 0;
		private float[] pointsCopy = null;

		private float[] points = null;

		public FlareFrame()
		{
			pointCount = 0;
		}

		public void setPoints(float[] pts, int count)
		{
			// count is a number of floats, so 8 floats give 4 vertices; with an odd count the last
			// float is copied into points but never used for a vertex.
			pointCount = count/2;
			xs = new int[pointCount];
			ys = new int[pointCount];

			points = new float[count];
			for(int i=0; i< count; i++) points[i] = pts[i];
			// The copy buffer is dropped because the new array may have a different length.
			pointsCopy = null;

			updateIntPoints();
		}

		public void updateIntPoints()
		{
			for(int i=0, j=0; i< pointCount * 2; i+=2, j++){
				// The cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
				xs[j] = (int)points[i];
				ys[j] = (int)points[i+1];
			}
		}


		public void clear()
		{
			pointCount = 0;
			points = null;
			ys = null;
			xs = null;
		}
		public boolean isEmpty()
		{
			return (pointCount == 0);
		}

		public void translate(float dx, float dy)
		{
			for(int i=0; i < points.length; i += 2)
			{
				points[i] += dx;
				points[i+1] += dy;
			}

			updateIntPoints();
		}

		public float[] getPoints()
		{
			return points;
		}

		/**
		 * The same array is refilled and returned on every call, so an earlier result changes when
		 * this is called again.
		 */
		public float[] getPointsCopy()
		{
			if(pointsCopy == null)
			{
				pointsCopy = new float[points.length];
			}

			for(int i=0; i < points.length; i++)
			{
				pointsCopy[i] = points[i];
			}

			return pointsCopy;
		}


		public boolean isNearEdge(float x, float y)
		{
			for(int i=0; i<pointCount-1; )
			{
				try
				{
					// Integer division gives the edge midpoint, so x values 10 and 15 give 12.
					float dx = (xs[i] + xs[i+1]) / 2, dy = (ys[i] + ys[i+1]) / 2;

					if(Math.abs(dx - x) <= 15.0f && Math.abs(dy - y) <= 15.0f)
					{
						return true;
					}
					i++;
				}
				catch (Exception e){ e.printStackTrace();}
			}

			// The closing edge, from the last vertex back to the first.
			float dx = (xs[0] + xs[pointCount-1]) / 2, dy = (ys[0] + ys[pointCount-1]) / 2;
			if(Math.abs(dx - x) <= 15.0f && Math.abs(dy - y) <= 15.0f)
			{
				return true;
			}

			return false;
		}

		public boolean isInside(float x, float y)
		{
			boolean inside = false;
			// Even-odd ray test: j trails i, so each pass checks one edge, and the first pass
			// checks the closing edge.
			for(int i=0, j=pointCount-1; i < pointCount; j = i++)
			{
				if
						(((ys[i]<y) && (ys[j]>=y))
							||  ((ys[j]<y) && (ys[i]>=y)))
				{
					// Finds the x where the edge crosses the horizontal line through y; each
					// crossing to the left of x flips inside.
					if( (xs[i] + (y - ys[i])  /(ys[j] - ys[i]) * (xs[j]-xs[i])  ) < x)
						inside = !inside;
				}
			}

			return inside;
		}

	}
