/*
 * Thumbnail view that draws an image cached in the app's private files under the metadata's guid,
 * scaled and centred to fit. The file is read and decoded again on every draw, and nothing is
 * drawn if it is missing or unreadable.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageThumbView extends ImageView {

	private Context context;
	private NoteMetadata meta;
	
	public ImageThumbView(Context context, NoteMetadata meta) {
		super(context);
		set(context,meta);
	}
	
	/**
	 * This constructor leaves meta null; set must be called before the view draws or
	 * loadBitmapFromMeta is used.
	 */
	public ImageThumbView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
	}
	
	public Bitmap loadBitmapFromMeta() {
		String fullPath = context.getFileStreamPath(meta.getGuid()).toString();
		return BitmapFactory.decodeFile(fullPath);
	}
	

	public void onDraw(Canvas canvas) {
		String fullPath = context.getFileStreamPath(meta.getGuid()).toString();
		Bitmap bitmap = BitmapFactory.decodeFile(fullPath);
		Rect src;
		if(bitmap!=null) {
			src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
			
			Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			canvas.save();
			// The bitmap is scaled to fit the view, centred, keeping its aspect ratio.
			Matrix fit = new Matrix();
			// For example, a 200x100 bitmap in a 100x100 view is drawn at 100x50, offset 25 down.
			fit.setRectToRect(new RectF(src), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
			canvas.concat(fit);
			canvas.drawBitmap(bitmap,0,0,shadow);
			canvas.restore();
		}
			
		
	}

	public NoteMetadata getMeta() {
		return meta;
	}

	public void set(Context context, NoteMetadata meta) {
		this.context = context;
		this.meta = meta;
	}
}
