/*
 * A strip of tool icons that sets the static mode and paint used for drawing on the board: four
 * marker colours on the right and an eraser on the left. onMeasure fixes the strip size, and
 * onDraw lays out each icon rectangle from the measured height and stores it. onTouchEvent
 * hit-tests those stored rectangles, so a tool can only be picked after a draw. Lifting the finger
 * notifies the listener set through setOnClickListener.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

public class DryEraseMenuView extends View{
	
	private final int WIDTH = 1000;
	private final int HEIGHT = 400;
	
	private Rect black = new Rect(), red = new Rect(), green = new Rect(), blue = new Rect(), eraser = new Rect();
	
	private static final int BLACK = 0, RED = 1, BLUE = 2, GREEN = 3;
	public static final int ERASER = -1;
	
	public static int mode = BLACK;
	
	/**
	 * mode and paint are static so the chosen tool is shared outside this view. The constructor
	 * resets both to the black marker.
	 */
	public static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private OnClickListener listener;
	
	private Resources res;
	int w, h;
	private Context context;

	public DryEraseMenuView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    res = getResources();
	    paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(8);
		paint.setColor(Color.BLACK);
		mode = BLACK;
	    
	    setFocusable(true);
	}

	@Override    
	protected void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		int viewWidth  = getDefaultSize(WIDTH, wMeasureSpec);
		int viewHeight = getDefaultSize(HEIGHT, hMeasureSpec);
		
		// Width is capped at 1000. A narrower width has its height derived from the 1000 by 400
		// base through UsefulMethods.getAdjustedValue; otherwise the full 1000 by 400 is used.
		if(viewWidth > WIDTH) viewWidth = WIDTH;
		
		if(viewWidth < WIDTH){
			this.w = viewWidth;
			this.h = UsefulMethods.getAdjustedValue(WIDTH, viewWidth, HEIGHT);
		}else{
			this.w = WIDTH;
			this.h = HEIGHT;
		}
		
		setMeasuredDimension(this.w, this.h);
		res = getResources();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		w = getWidth();
		h = getHeight();
		
		Drawable icon;
		icon = res.getDrawable(mode == BLACK ? R.drawable.black_marker_on : R.drawable.black_marker_off);
		// Icons step leftward from the right edge in units of h/5, each the full height. For w
		// 1000 and h 400, black spans x 360 to 440, red 520 to 600, blue 680 to 760 and green 840
		// to 920.
		black.set(w - h * 8/5, 0, w - h * 7/5, h);
		icon.setBounds(black);
		icon.draw(canvas);
		
		icon = res.getDrawable(mode == RED ? R.drawable.red_marker_on : R.drawable.red_marker_off);
		red.set(w - h * 6/5, 0, w - h * 5/5, h);
		icon.setBounds(red);
		icon.draw(canvas);
		
		icon = res.getDrawable(mode == BLUE ? R.drawable.blue_marker_on: R.drawable.blue_marker_off);
		blue.set(w - h * 4/5, 0, w - h * 3/5, h);
		icon.setBounds(blue);
		icon.draw(canvas);
		
		icon = res.getDrawable(mode == GREEN ? R.drawable.green_marker_on : R.drawable.green_marker_off);
		green.set(w - h * 2/5, 0, w - h/5, h);
		icon.setBounds(green);
		icon.draw(canvas);
		
		icon = res.getDrawable(mode == ERASER ? R.drawable.eraser_on : R.drawable.eraser_off);
		// The eraser sits at the left, spanning x 80 to 240 when h is 400.
		eraser.set(h/5, 0, h * 3/5, h);
		icon.setBounds(eraser);
		icon.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()){	
			case MotionEvent.ACTION_DOWN:
				requestFocus();
				// falls through to pick the touched tool
			case MotionEvent.ACTION_MOVE:
				// Sliding over an icon also picks it, since MOVE runs the same tests. A touch
				// outside every rectangle leaves the tool unchanged.
				if(black.contains((int)x, (int)y)){
					mode = BLACK; 
					paint.setColor(Color.BLACK);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(8);
				}else if(red.contains((int)x, (int)y)){
					mode = RED;
					paint.setColor(Color.RED);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(8);
				}else if(blue.contains((int)x, (int)y)){
					mode = BLUE;
					paint.setColor(Color.BLUE);
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(8);
				}else if(green.contains((int)x, (int)y)){
					mode = GREEN;
					paint.setColor(Color.rgb(0, 155, 0));
					paint.setStrokeCap(Paint.Cap.ROUND);
					paint.setStrokeWidth(8);
				}else if(eraser.contains((int)x, (int)y)){
					mode = ERASER;
					// The eraser paints white with a square 100 pixel stroke, against the 8 pixel
					// round strokes of the markers.
					paint.setColor(Color.WHITE);
					paint.setStrokeCap(Paint.Cap.SQUARE);
					paint.setStrokeWidth(100);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// The click is sent on lift, wherever the finger is; DryEraseBoard uses it to hide
				// the menu.
				if(listener != null) listener.onClick(this);
				break;
		}
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Keeps the listener here without passing it to View, so only this view's ACTION_UP calls
		// it.
		listener = l;
	}
}
