package com.drabelio.custom.anim.interpolators;

import custom.utils.Debugger;
import custom.utils.Line;
import custom.utils.Point;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Stores the curve as consecutive three-point sections (points 0-2, 3-5, ...). Each constructor
 * branch reshapes its input into that layout, with x taken as the fraction of duration.
 */
public class CustomBezierInterpolator implements Interpolator {
	Point[] points_ = null;
	float delay_ = 0;
	float preArrive_ = 0;
	int loops_ = 0;
	int loopsCount_ = 0;
	boolean reverse_ = false;
	
	Interpolator transform_ = new LinearInterpolator();
	
	public CustomBezierInterpolator(Point[] points, Type type) {
		if (type == Type.TRI) {		
			//equalize points: pad with the last point up to a multiple of 3
			int temp = points.length%3; 
			// Example: 7 points leave a remainder of 1, so 2 copies of the last point are added,
			// giving 9.
			if (temp != 0) {
				temp = 3 - temp;
				
				Point[] pt = new Point[points.length + temp];
				System.arraycopy(points, 0, pt, 0, points.length);
				
				for (int i=0; i < temp; ++i)
					pt[points.length +i] = pt[points.length-1];
				
				points_ = pt;
				
			} else {
				points_ = points;
			}
		} else if (type == Type.QUAD) {
		
			//equalize points: pad with the last point up to a multiple of 4
			int temp = points.length%4; 
			if (temp != 0) {
				temp = 4 - temp;
				
				Point[] pt = new Point[points.length + temp];
				System.arraycopy(points, 0, pt, 0, points.length);
				
				for (int i=0; i < temp; ++i)
					pt[points.length +i] = pt[points.length-1];
				
				points_ = pt;
				
			} else {
				points_ = points;
			}
			
			// Each group of four points becomes six (two tri sections), e.g. 8 points give 12.
			int size = points_.length + points_.length/2;
			
			Point[] pts = new Point[size];
			
			//convert quad to tri.
			
			for (int i=0; i < size; i+=6 ) {
				
				// A group a,b,c,d maps to a,b,h,h,c,d, where h is the midpoint of b and c. The
				// repeated h ends the first section and starts the second.
				pts[i] = points_[i-i/3];
				pts[i+1] = points_[i+1-(i+1)/3];
				
				int start = i+1-(i+1)/3;
				int end   = i+3-(i+3)/3;
				 
				float x1 = points_[start].x;
	    		float y1 = points_[start].y;
	    		float x2 = points_[end].x;
	    		float y2 = points_[end].y;
				
				//shared point halfway between the two inner control points
				float x = (x2-x1)/2f + x1;
	    		float y = (y2-y1)/2f + y1;
	    		
	    		Point p = new Point(x,y);
		
				pts[i+2] = p;
				pts[i+3] = p;
				
				pts[i+4] = points_[i+3-(i+3)/3];
				pts[i+5] = points_[i+4-(i+4)/3];
			}
			
			points_ = pts;
		} else if (type == Type.SMOOTH) {
			
			// Needs at least three points: five give 9 and three give 3. Two or fewer make the
			// array empty or negative-sized and throw.
			int size = (points.length-3)*3 + 3;
			
			Point[] pts = new Point[size];
			
			pts[0] = points[0];
			
			for (int i=0; i < size; ++i ) {
				
				if (i==0 || i==1)
					pts[i] = points[i]; 
				else if (i == size-1) { //last handle
					//add back last point.
					pts[i] = points[points.length-1];
				} else if ( i == size-2) { // last control point
					pts[i] = points[points.length-2];
				} else if ((i+1)%3==2){ //shared points
					pts[i] = points[((i-1)/3)+1];
				}else { // control points.
					
					//midpoint between two consecutive input points
					int start = (i-1)/3+1;
					int end   = (i-1)/3+2;
					
					if ((i-1)/3+2 > points.length-1)
						end = points.length-1;
					 
					float x1 = points[start].x;
		    		float y1 = points[start].y;
		    		float x2 = points[end].x;
		    		float y2 = points[end].y;
	    				
	    			float x = (x2-x1)/2f + x1;
		    		float y = (y2-y1)/2f + y1;
		    		
		    		Point p = new Point(x,y);
			
					pts[i] = p;
				}
			}
			
			points_ = pts;
			
			Debugger.printBorder();
			for (Point p : pts)
				Debugger.print(p.toString());
		}
		
	
	}
	
	public float interpolate(float change, float time, float duration) {
		
		float xa = 0;
		float ya = 0;
		float xb = 0;
		float yb = 0;
		float xc = 0;
		float yc = 0;
		
		//find the tri section containing the current fraction of the duration
		int size = points_.length;
		for (int i=2; i < size; i+=3) {
			// Bounds are inclusive, so the start and end of the duration fall in the first and last
			// sections. If no section matches, all six values stay 0, and a later match overwrites
			// an earlier one.
			if (time/duration <= points_[i].x &&
			time/duration >= points_[i-2].x) {
				xa = points_[i-2].x;
				ya = points_[i-2].y;
				xb = points_[i-1].x;
				yb = points_[i-1].y;
				xc = points_[i].x;
				yc = points_[i].y;
				
				Debugger.print("xa = ", xa);
				Debugger.print("ya = ", ya);
				Debugger.print("xb = ", xb);
				Debugger.print("yb = ", yb);
				Debugger.print("xc = ", xc);
				Debugger.print("yc = ", yc);
			}
		}
		
		Debugger.print("n/m = ", time/duration);
		
		// fracTotal is the position of the time fraction between the section's first and last x.
		// With no match fM is 0 and the division gives NaN or infinity.
		float f = time/duration-xa;
		float fM = xc-xa;
		float fracTotal = f/fM;

		Debugger.print("f/fm = ", fracTotal);
		
		//Place in usable form
		float x1 = xa + fracTotal*(xb-xa);
		float y1 = ya + fracTotal*(yb-ya);
		float x2 = xb + fracTotal*(xc-xb);
		float y2 = yb + fracTotal*(yc-yb);
		
		//gradient.
		Line l1 = new Line(x1,y1,x2,y2);
		float m1 = l1.getLength();
		float theta = l1.getAngle();
		
		// f / fM equals fracTotal, so this adds that fraction of the line's length, through
		// sin(theta), to y1.
		float step = (float) (y1 + m1 * f / fM * Math.sin(theta));

		// The curve's y value is used as the fraction of change.
		return step * change;
	}

	public CustomBezierInterpolator setDelay(float delay) {
		delay_ = delay; 
		return this;
	}
	
	public CustomBezierInterpolator setPrematureArrival(float arrive) {
		preArrive_ = arrive; 
		return this;
	}
	
	public CustomBezierInterpolator loop(int loops) {
		loops_ = loops; 		
		return this;
	}
	
	public CustomBezierInterpolator reverse() {
		reverse_ =  !reverse_; 
		return this;
	}
	
	public CustomBezierInterpolator setTransform(Interpolator transform) {
		transform_ = transform; 
		return this;
	}
	
	public Interpolator getTransform() {
		return null;
	}

	public int getType() {
		return 0;
	}
	
	public enum Type {
		TRI,
		QUAD,
		SMOOTH
	}
	
    public void save(BufferedWriter buf) throws IOException {}
	public String getConstructorString() {return null;}
}
