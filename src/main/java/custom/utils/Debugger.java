/*
 * Logs verbose messages under one fixed tag, skipping output while lock is true, and tracks frame
 * rate from the wall-clock gap between calls. update stamps the time, recomputes the instantaneous
 * and running-average rates, then posts UPDATE_DEBUGGER to Main's handler. getText builds a report
 * from the average and two shared log lists. Permanent entries survive clear, while temporary
 * entries are emptied by it. logHeap reports native and Java heap use.
 */
package custom.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Debug;
import android.util.Log;

import com.dalvetec.familyfridge.Main;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Logging helpers with a default tag and a lock to silence output, plus frame rate
 * statistics and memory usage debugging.
 */
public class Debugger {

	// === public methods
	// === generic print methods ===========================================
	public static void printBorder() {
		if (!lock)
			Log.v(TAG, BORDER);
	}

	public static void print(String s, int o) {
		if (!lock)
			Log.v(TAG, s + o);
	}

	public static void print(String s) {
		if (!lock)
			Log.v(TAG, s);
	}

	public static void print(String s, String o) {
		if (!lock)
			Log.v(TAG, s + o);
	}

	public static void print(String s, boolean o) {
		if (!lock)
			Log.v(TAG, s + o);
	}

	public static void print(String s, double o) {
		if (!lock)
			Log.v(TAG, s + o);
	}

	public static void print(String s, float o) {
		if (!lock)
			Log.v(TAG, s + o);
	}

	public static void print(String s, long o) {
		if (!lock)
			Log.v(TAG, s + o);
	}


	// === frame rate methods
	public static void update(){
		prevTime = time;
		time = System.currentTimeMillis();

		getFrameRate();
		getAverageFrameRate(100);
		
		Main.mHandler.sendEmptyMessage(Main.UPDATE_DEBUGGER);
	}

	private static void getFrameRate(){
		// Skips the update when two calls fall in the same millisecond, which avoids dividing by
		// zero. Integer division truncates, so a 16 ms gap gives 62 fps.
		if(time - prevTime > 0)
			fRate = 1000/(time - prevTime);
	}

	/**
	 * Running average that, every refreshInFrames samples, reseeds the sum with the current
	 * average, which then counts as one sample.
	 */
	private static void getAverageFrameRate(int refreshInFrames){
		rSum += fRate;
		fCount++;
		avgFRate = rSum/fCount;
		// With refreshInFrames 100, after the 100th sample the sum becomes the current average and
		// the count becomes 1. All older history then weighs as one sample.
		if(fCount % refreshInFrames == 0){
			rSum = avgFRate;
			fCount = 1;
		}
	}

	public static void displayStats(Canvas g, String s, int size, int color, int refreshRate){
		Paint p = new Paint();
		p.setColor(color);
		p.setTextSize(size);
		p.setAntiAlias(true);

		// No new time is taken here, so each call reuses the last gap set by update. Each call
		// adds another sample of that same rate to the average.
		getFrameRate();
		getAverageFrameRate(refreshRate);
		fRateString = Long.toString(fRate);
		avgFRateString = Long.toString(avgFRate);

		// Baselines sit at size, 2*size and 3*size, so the three lines stack down from the top
		// edge without overlapping.
		g.drawText(s, 0, size, p);
		g.drawText("Frame Rate = "+fRateString, 0, size * 2, p);
		g.drawText("Average Frame Rate = "+avgFRateString, 0, size * 3, p);
	}

	// === memory usage method ===========================================
	public static void logHeap(Class klass) {
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / (new Double(1024 * 1024));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.v("View", "debug. =================================");
		Log.v("View", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + klass.getName().replaceAll("com.myapp.android.", "") + "]");
		// The long division happens before wrapping in Double, so these figures are whole
		// megabytes printed with two zero decimals.
		Log.v("View", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576))+"MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576))+"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
		System.gc();
		System.gc();
	}



	public static synchronized CharSequence getText(){
		String s =  "DEBUGGER\n"
				+ "Average FPS: " + avgFRate;
		// Each list is locked while it is iterated, so a concurrent add cannot change it mid-loop.
		synchronized(permLogs){
			for(String S : permLogs){
				s += "\n" + S;
			}
		}
		synchronized(tempLogs){
			for(String S : tempLogs){
				s += "\n" + S;
			}
			return s;
		}
	}

	public static synchronized void log(String S, boolean permanent){
		if(permanent){
			synchronized(permLogs){
				permLogs.add(S);
			}
		}else{
			synchronized(tempLogs){
				tempLogs.add(S);
			}
		}
		// The entry also goes to Logcat through print, so the lock flag still applies.
		print(S);
	}

	public static synchronized void clear(){
		// Only temporary entries are removed; permanent ones appear in every later getText result.
		synchronized(tempLogs){
			tempLogs.clear();
		}
	}

	// === private fields and methods
	private static final String TAG = "CHECK!:";

	private static final String BORDER = "####################";
	private static boolean lock = false;

	private static long time, prevTime, fRate, rSum, avgFRate;
	private static int fCount;
	private static String avgFRateString, fRateString;
	
	private static List<String> permLogs = new LinkedList<String>();
	private static List<String> tempLogs = new LinkedList<String>();

}
