/*
 * An EditText that paints its whole area blue in place of its own drawing. It gains focus on touch
 * down and drops it on touch up.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class CustomTextView extends EditText {
	
	private Context context;
	int width, height;

	
	private Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setFocusable(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = super.getWidth();
        height = super.getHeight();
        text.setColor(Color.WHITE);
        text.setTextSize(height/3);
        text.setTextAlign(Paint.Align.CENTER);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw isn't called, so the EditText's own text and cursor aren't drawn by this
		// view.
		canvas.drawColor(Color.BLUE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		int x=(int)event.getX();
		int y=(int)event.getY();
		
		switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				requestFocus();
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				clearFocus();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				invalidate();
				break;
		}
		// The event still reaches EditText's handling through super above; returning true keeps
		// the rest of the gesture coming here. getAction() isn't masked, so pointer actions in
		// multi-touch match none of the cases.
		return true;//handled
	}
}
