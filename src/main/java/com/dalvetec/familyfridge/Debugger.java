/*
 * Writes verbose log lines under one fixed tag, draws a frame-rate overlay onto a Canvas and logs
 * native and Java heap sizes. The frame-rate path relies on shared static state: updateTime shifts
 * the current timestamp into prevTime, and displayStats then derives the instant rate from their
 * gap and folds it into a running average. Every logging method, logHeap included, produces
 * nothing while lock is true.
 */
package com.dalvetec.familyfridge;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Debug;
import android.util.Log;

import java.text.DecimalFormat;

public class Debugger {
	
	private static final String TAG = "CHECK!:";
	private static final String BORDER = "####################";
	private static boolean lock = false;
	
	//FRAME RATE PERFORMANCE TEST
	private static long fRate, prevTime, time, avgFRate, rSum;
	private static int fCount;
	private static String fRateString, avgFRateString;
	
	public static void printBorder(){
		if(!lock){
			Log.v(TAG, BORDER);
		}
	}
	
	public static void print(String d, int i){
		if(!lock){
			Log.v(TAG, d + i);
		}
	}
	
	public static void print(String d){
		if(!lock){
			Log.v(TAG, d);
		}
	}
	
	public static void print(String tag, String d){
		if(!lock){
			Log.v(TAG, tag + d);
		}
	}
	
	public static void print(String d, boolean b){
		if(!lock){
			Log.v(TAG, d + b);
		}
	}
	
	public static void print(String d, double b){
		if(!lock){
			Log.v(TAG, d + b);
		}
	}
	
	public static void print(String d, float b){
		if(!lock){
			Log.v(TAG, d + b);
		}
	}
	
	public static void print(String d, long l){
		if(!lock){
			Log.v(TAG, d + l);
		}
	}
	
	/**
	 * Must run once per frame so that prevTime and time bracket exactly one frame; a second call
	 * in the same frame shrinks the measured gap.
	 */
	public static void updateTime(){
		prevTime = time;
		time = System.currentTimeMillis();
	}
	
	private static void getFrameRate(){
		// Whole milliseconds per frame become frames per second, e.g. a 16 ms gap gives 1000/16 =
		// 62. A zero gap keeps the previous rate instead of dividing by zero.
		if(time - prevTime > 0) fRate = 1000/(time - prevTime);
	}
	
	private static void getAverageFrameRate(int r){
		rSum += fRate;
		fCount ++;
		// Integer division, so the average is truncated.
		avgFRate = rSum/fCount;
		// Every r frames, rSum is set to the current average and counts as one frame. An r of
		// zero throws at the modulo.
		if(fCount % r == 0){
			rSum = avgFRate;
			fCount = 1;
		}
	}
	
	/**
	 * Displays framerate on screen.
	 * Remember to call Debugger.updateTime(); in the onDraw{} method prior to any other call to Canvas, and after any processing.
	 */
	public static void displayStats(Canvas c, String message, int textSize, int color, int refresh){
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(textSize);
		p.setAntiAlias(true);
		
		getFrameRate();
		getAverageFrameRate(refresh);
		
		fRateString = Long.toString(fRate);
		avgFRateString = Long.toString(avgFRate);
		
		// Text is drawn at baselines textSize, 2*textSize and 3*textSize from the left edge,
		// giving three stacked lines.
		c.drawText(message, 0, textSize, p);
		c.drawText("Frame Rate = " + fRateString, 0, textSize * 2, p);
		c.drawText("Average Frame Rate = " + avgFRateString, 0, textSize * 3, p);
	}
	
	public static void logHeap(Class activity) {
		if(!lock){
			// Native heap figures are converted to megabytes as doubles and shown with exactly two
			// decimals.
			Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1024*1024));
			Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
			Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(2);
			df.setMinimumFractionDigits(2);
			Log.v("View", "debug. =================================");
			Log.v("View", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + activity.getName().replaceAll("com.myapp.android.", "") + "]");
			// The Runtime figures are divided as longs before becoming Double, so they come out as
			// whole megabytes such as 12.00.
			Log.v("View", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");
			System.gc();
			System.gc();
		}
	}
	
}
