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

public class ToDoNoteView extends View {

	private final int WIDTH = 600,HEIGHT = 150;
	int width, height;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Resources res;
	private String title;
	private Context context;

	public ToDoNoteView(Context context,String title) {
		super(context);
		this.context = context;
		res = getResources();
		this.title = title;
	}

	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// getDefaultSize yields the spec's size when it is AT_MOST or EXACTLY, or 600 and 150 when
		// it is UNSPECIFIED.
		width = getDefaultSize(WIDTH, widthMeasureSpec);
		height = getDefaultSize(HEIGHT, heightMeasureSpec);

		if(width > WIDTH){
			width = WIDTH;
		}
		// Narrower views get a height from UsefulMethods.getAdjustedValue; at exactly 600 wide the
		// tile is 600 by 150.
		if(width < WIDTH){
			height = UsefulMethods.getAdjustedValue(WIDTH, width, HEIGHT);
		} else {
			width = WIDTH;
			height = HEIGHT;
		}
		setMeasuredDimension(width, height);

		res = getResources();

		// Text is a third of the tile height, for example 50 for a 150-pixel tile.
		textPaint.setTextSize(height/3);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Yellowtail.ttf");
		if(!Preferences.useDefaultFonts){
			textPaint.setTypeface(tf);
		}
		textPaint.setFakeBoldText(true);
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		Drawable drawable = res.getDrawable(R.drawable.todo_note);
		drawable.setBounds(0,0,width,height);
		drawable.draw(canvas);
		// The baseline sits a twelfth of the height below the centre, at 87 for height 150, so the
		// text looks vertically centred.
		canvas.drawText(title, width/2, height/2 + height/12, textPaint);
	}
}
