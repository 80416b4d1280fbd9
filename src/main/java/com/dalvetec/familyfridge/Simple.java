/*
 * Records one freehand stroke. onDown clears earlier state and seeds the point list. onMove
 * appends points, and each call to quadSmooth rebuilds the whole path from every stored point.
 * onUp paints the finished path onto DryEraseBoardView's board canvas and then clears it. The
 * stroke paint is DryEraseMenuView's static paint object unless copy() gave this instance its own.
 */
package com.dalvetec.familyfridge;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import custom.utils.Line;
import custom.utils.Point;

import java.util.LinkedList;
import java.util.List;

public class Simple {
	
	private Paint paint, cursor;
	private Path path;
	private int prevX, prevY;
	private List<Point> points;
	
	public Simple(){
		paint = DryEraseMenuView.paint;
		cursor = new Paint(Paint.ANTI_ALIAS_FLAG);
		cursor.setColor(Color.DKGRAY);
		cursor.setDither(true);
		cursor.setStrokeJoin(Paint.Join.ROUND);
		cursor.setStrokeCap(Paint.Cap.ROUND);
		cursor.setStrokeWidth(1);
		cursor.setShadowLayer(1f, 1f, 1f, Color.LTGRAY);
		
		path = new Path();
		points = new LinkedList<Point>();
	}
	
	public void onDown(int x, int y){
		destroy();
		prevX = x;
		prevY = y;
		path.moveTo(prevX, prevY);
		points.add(new Point(x, y));
		// A second point one pixel away gives quadSmooth exactly two points, so a plain tap still
		// draws a short line segment.
		points.add(new Point(x + 1, y + 1));	//to show point on down
		quadSmooth(points, path);
	}
	
	public void onMove(int x, int y){
		points.add(new Point(x, y));
		quadSmooth(points, path);
		prevX = x;
		prevY = y;
	}
	
	public void onUp(){
		// The stroke must be drawn before destroy(), because destroy() rewinds the path that is
		// being drawn.
		draw(DryEraseBoardView.boardCanvas);
		destroy();
	}
	
	public void draw(Canvas c){
		c.drawPath(path, paint);
	}
	
	public Simple copy(){
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.set(paint);
		// The new instance gets its own empty path and point list; only the paint settings are
		// carried over.
		Simple copy = new Simple();
		copy.paint = p;
		return copy;
	}
	
	public void destroy(){
		points.clear();
		path.rewind();
	}
	
	public void drawCursor(Canvas canvas, int x, int y){
		canvas.drawLine(x - 5, y, x + 5, y, cursor);
		canvas.drawLine(x, y - 5, x, y + 5, cursor);
	}
	
	public void quadSmooth(List<Point> points, Path path){
		PathTracer temp = new PathTracer();
		int size = points.size();
		if(size >= 2){
			if(size == 2){
				Point a = points.get(0);
				Point b = points.get(1);
				temp.moveTo(a.x, a.y);
				temp.lineTo(b.x, b.y);
			}
			else{
				Point start = points.get(0);
				temp.moveTo(start.x, start.y);
			}
			
			// Odd-indexed points are control points, and each curve ends at the point
			// Line.getCenter gives for the control point and the one two places ahead. With five
			// points, i=1 curves via p1 toward that point for p1 and p3, and i=3 ends at p4. With
			// two points the loop adds nothing after the line.
			for(int i=1; i<size; i+=2){
				if(i + 2 < size){
					Point a = points.get(i);
					Point c = points.get(i + 2);
					Line tan = new Line(a, c);
					Point b = tan.getCenter();
					temp.quadTo(a.x, a.y, b.x, b.y);
				}
				else if(i + 1 < size){
					Point a = points.get(i);
					Point b = points.get(i + 1);
					temp.quadTo(a.x, a.y, b.x, b.y);
				}
			}
			// The caller's path is replaced on every call, so the cost of rebuilding grows with
			// the number of points in the stroke.
			path.set(temp);
		}
	}

}
