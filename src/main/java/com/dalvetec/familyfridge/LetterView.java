/*
 * A small view that shows one Letter tile, centre set to (SIZE/2, SIZE/2) so it fills the top-left
 * SIZE square, and reports vertical drags to a listener. Measuring caps the width at 200 pixels,
 * and a narrower width changes the height. A drag counts once the finger is more than Letter.SIZE
 * pixels above or below where it went down.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import custom.utils.UsefulMethods;

public class LetterView extends View{

	private final int WIDTH = 200;
	private final int HEIGHT = 200;
	private Context context;
	private Resources res;
	private Letter letter;
	int w, h;
	
	private float prevY;
	
	// fully qualified so it is not taken for View.OnDragListener
	private com.dalvetec.familyfridge.OnDragListener listener;
	
	public LetterView(Context context, Letter letter) {
		super(context);
		this.context = context;
		res = getResources();
		setFocusable(true);
		
		this.letter = letter;
		this.letter.x = Letter.SIZE/2;
		this.letter.y = Letter.SIZE/2;
	}

	/**
	 * Widths over 200 are clamped to 200 with height 200; a smaller width sets the height from
	 * UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT).
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(WIDTH, widthMeasureSpec);
		int height = getDefaultSize(HEIGHT, heightMeasureSpec);
		if(width > WIDTH) width = WIDTH;
		if(width < WIDTH){
			w = width;
			h = UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT);
		}else{
			w = WIDTH;
			h = HEIGHT;
		}
		setMeasuredDimension(w, h);
		res = getResources();
	}
	@Override
	protected void onDraw(Canvas c){
		letter.draw(c);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN :
				prevY = y;
			break;
			case MotionEvent.ACTION_MOVE :
				// prevY is set only on ACTION_DOWN, so once past the threshold every further move
				// event calls onDrag again.
				if(Math.abs(prevY - y) > Letter.SIZE && listener != null)
					listener.onDrag();
			break;
			case MotionEvent.ACTION_UP :
				invalidate();
			break;
		}
		// Returning true claims the whole gesture, so this view keeps getting the move and up
		// events.
		return true;
	}
	public void setListener(com.dalvetec.familyfridge.OnDragListener listener){
		this.listener = listener;
	}
}
