/*
 * A TextView that shows a CheckedItem and writes its checked flag. Checked items are drawn struck
 * through at alpha 50 of 255; unchecked items are opaque black. The layout constructor uses a new
 * empty, unchecked item.
 */
package com.dalvetec.familyfridge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class GroceryItemView extends TextView {
	
	CheckedItem item;

	public GroceryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		item = new CheckedItem("", false);
		setItemChecked(false);
	}
	
	public GroceryItemView(Context context, CheckedItem item) {
		super(context);
		// The given item object is kept, not copied, so any other holder of it sees each change to
		// checked.
		this.item = item;
		setItemChecked(item.checked);
	}
	
	public void toggleChecked(){
		setItemChecked(!item.checked);
	}
	
	public boolean isItemChecked(){
		return item.checked;
	}
	
	public void setItemChecked(boolean checked){
		item.checked = checked;
		
		if(item.checked){
			// setPaintFlags replaces every flag, so anti-aliasing has to be set again on both
			// branches.
			setPaintFlags(Paint.ANTI_ALIAS_FLAG|Paint.STRIKE_THRU_TEXT_FLAG);
			setTextColor(Color.argb(50, 0, 0, 0));
		}else{
			setPaintFlags(Paint.ANTI_ALIAS_FLAG);
			setTextColor(Color.argb(255, 0, 0, 0));
		}
	}

}
