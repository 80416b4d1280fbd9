/*
 * EditText styled for notes. Both constructors call create(), so inflated and code-built instances
 * get the same background, font choice and paint flags.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class TextNoteEditText extends EditText{
	private Context context;
	
	public TextNoteEditText(Context context){
		super(context);
		this.context = context;
		create();
	}
	
	public TextNoteEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		create();
	}
	
	private void create(){
		setBackgroundResource(R.drawable.note_edit);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Oxford.ttf");
		if(!Preferences.useDefaultFonts) this.setTypeface(tf);
		// setPaintFlags replaces every existing flag with anti-aliasing alone.
		setPaintFlags(Paint.ANTI_ALIAS_FLAG);
	}
}
