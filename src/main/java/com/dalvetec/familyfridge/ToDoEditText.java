/*
 * An EditText that sets its background to the note_edit drawable and turns on anti-aliased text,
 * whether it is built in code or inflated from a layout.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class ToDoEditText  extends EditText{

	public ToDoEditText(Context context) {
		super(context);
		create();
	}

	public ToDoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		create();
	}

	private void create() {
		this.setBackgroundResource(R.drawable.note_edit);
		this.setPaintFlags(Paint.ANTI_ALIAS_FLAG);
	}
}
