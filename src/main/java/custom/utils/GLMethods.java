package custom.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLMethods {

	/**
	 * Centers the image in a square of its longer side, then scales to the next power of two, at
	 * least 2; 300x200 becomes 512x512 at scale 1.707.
	 */
	public static Bitmap toPowerOf2(Bitmap b){
		int width = b.getWidth();
		int height = b.getHeight();

		int size = (width > height) ? width : height;

		// create an empty square bitmap and then draw your image onto it
		Bitmap square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(square);

		// Integer halves put any odd leftover pixel on the right or bottom.
		canvas.drawBitmap(b, (size - width)/2, (size - height)/2, null);

		// next find the smallest power of 2 at or above size and scale up to it
		Matrix matrix = new Matrix();
		int fp2 = 2;
		while (fp2 < size) { fp2 *= 2; }
		float scale = (float) fp2 / size;
		matrix.setScale(scale, scale);
		return Bitmap.createBitmap(square, 0, 0, size, size, matrix, true);
	}

	public static Bitmap toBitmap(GL10 gl, Rect r){
		int x = r.left;
		int y = r.top;
		int w = r.right - r.left;
		int h = r.bottom - r.top;
		return toBitmap(gl, x, y, w, h);
	}

	public static Bitmap toBitmap(GL10 gl, int x, int y, int w, int h){
		//capture the GL view
		// create memory buffer
		int ib[]=new int[w*h];
		IntBuffer ibt=IntBuffer.wrap(ib);
		ibt.position(0);

		// read pixel data
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ibt);

		// convert colors to bitmap format
		Bitmap glbitmap=Bitmap.createBitmap(ib, w, h, Bitmap.Config.ARGB_8888);
		// clear buffer
		ib=null;  ibt=null;
		// swap colors to the correct format
		Paint paint = new Paint();
		// Swaps the red and blue channels of the read pixels and keeps green and alpha.
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				new ColorMatrix (new float[] {
						0,0,1,0,0,
						0,1, 0,0,0,
						1,0,0,0,0,
						0,0,0,1,0}));
		paint.setColorFilter(filter);

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(glbitmap, 0, 0, paint);

		Matrix matrix = new Matrix();
		// GL rows start at the bottom, so flipping makes row 0 the top.
		matrix.preScale(1.0f, -1.0f);
		return Bitmap.createBitmap(bitmap, 0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
	}

	public static Bitmap toPowerOf2Bitmap(GL10 gl, int x, int y, int w, int h) {
		//capture the GL view
		// create memory buffer
		int size = (w > h) ? w : h;
		int ib[]=new int[w*h];
		IntBuffer ibt=IntBuffer.wrap(ib);
		ibt.position(0);

		// read pixel data
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ibt);

		// convert colors to bitmap format
		Bitmap glbitmap=Bitmap.createBitmap(ib, w, h, Bitmap.Config.ARGB_8888);
		// clear buffer
		ib=null;  ibt=null;
		// swap colors to the correct format
		Paint paint = new Paint();
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				new ColorMatrix (new float[] {
						0,0,1,0,0,
						0,1, 0,0,0,
						1,0,0,0,0,
						0,0,0,1,0}));
		paint.setColorFilter(filter);

		// next find the smallest power of 2 at or above size
		int fp2 = 2;
		while (fp2 < size) { fp2 *= 2; }
		int bw = fp2;
		int bh = fp2;

		float scale = (float) fp2 / size;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Matrix m = new Matrix();
		// 300x200 is translated by (106, 156) so its center lands on (256, 256).
		m.setTranslate((bw - w)/2, (bh - h)/2);
		// scale up and flip vertically around the center
		m.postScale(scale, -scale, bw/2, bh/2);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(glbitmap, m, paint);

		return bitmap;
	}
}
