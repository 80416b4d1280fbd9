/*
 * Draws a title banner at most 600 by 150 pixels: the text_note drawable stretched to the measured
 * size, with the title centred in the Oxford.ttf font.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import custom.utils.UsefulMethods;

public class TextNoteView extends View{
	
	private final int WIDTH = 600;
	private final int HEIGHT = 150;
	private String title;
	private Context context;
	private Resources res;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	int w, h;

	public TextNoteView(Context context, String title) {
		super(context);
		this.context = context;
		res = getResources();
		this.title = title;
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int sizeW = getDefaultSize(WIDTH, widthMeasureSpec);
		int sizeH = getDefaultSize(HEIGHT, heightMeasureSpec);

		// Wider offers are clamped, so the banner never grows past 600 by 150.
		if(sizeW > WIDTH) sizeW = WIDTH;
		
		if(sizeW < WIDTH){
			w = sizeW;
			// Only narrower widths get a derived height; a full-width banner keeps exactly 150.
			h = UsefulMethods.getAdjustedValue(WIDTH, sizeW, HEIGHT);
		}
		else{
			w = WIDTH;
			h = HEIGHT;
		}
		setMeasuredDimension(w, h);
		
		res = getResources();
		// Text is one third of the height, for example 50 for h=150.
		textPaint.setTextSize(h/3);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Oxford.ttf");
		textPaint.setTypeface(tf);
	}
	
	protected void onDraw(Canvas canvas) {
		Drawable d = res.getDrawable(R.drawable.text_note);
		d.setBounds(0, 0, w, h);
		d.draw(canvas);
		// The baseline sits h/12 below the middle (75 + 12 = 87 for h=150), which lowers the
		// centred text onto the banner.
		canvas.drawText(title, w/2, h/2 + h/12, textPaint);
	}

}
