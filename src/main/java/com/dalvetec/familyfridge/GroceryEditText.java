/*
 * An EditText that sets the note_edit background in both constructors, whether it is created in
 * code or inflated from a layout.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class GroceryEditText extends EditText {
	
	public GroceryEditText(Context context) {
		super(context);
		create();
	}

	public GroceryEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		create();
	}
	
	private void create(){
		setBackgroundResource(R.drawable.note_edit);
	}

}
