/*
 * A check-mark text view tied to a CheckedItem, so ticking the view also writes the item's checked
 * flag. A checked item's text is drawn faint and an unchecked one in solid black. The layout
 * constructor uses a blank item and the Yellowtail font. The constructor that takes an item uses
 * Extrafine. Either font is set only when default fonts are turned off.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class ToDoItemView extends CheckedTextView {

	CheckedItem item;

	/**
	 * Create a new TextView or CheckedTextView but this one has 
	 * an item attached so we need to save states for it.
	 */
	public ToDoItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		item = new CheckedItem("",false);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Yellowtail.ttf");
		if(!Preferences.useDefaultFonts){
			setTypeface(tf);
		}
		setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		setItemChecked(false);
	}

	public ToDoItemView(Context context,CheckedItem item) {
		super(context);
		this.item = item;
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "Extrafine.ttf");
		if (!Preferences.useDefaultFonts) {
			setTypeface(tf);
		}
		setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		setItemChecked(item.checked);
	}

	/**
	 * Toggle the checked state and update the item save
	 */
	public void toggleChecked(){
		// super.toggle flips the check mark, then setItemChecked writes the negation of the stored
		// flag to both. If view and item agreed before, both end up flipped.
		super.toggle();
		setItemChecked(!item.checked);
	}
	
	public boolean isItemChecked() {
		return item.checked;
	}

	public void setItemChecked(boolean checked) {
		
		super.setChecked(checked);

		item.checked = checked;

		if (item.checked) {
			// An alpha of 50 out of 255 fades ticked entries. Unticked ones use full opacity.
			setTextColor(Color.argb(50,0,0,0));
		} else {
			setTextColor(Color.argb(255,0,0,0));
		}
		
	}

	
	
	public void setItem(CheckedItem item) {
		this.item = item;
		// setChecked updates only the check mark, not the stored flag's text colour, so callers
		// such as addItem follow with setItemChecked.
		this.setChecked(item.checked);
	}

}
