/*
 * Pairs a text string with a checked flag; toString yields only the text.
 */
package com.dalvetec.familyfridge;

public class CheckedItem {
	
	public String text;
	public boolean checked = false;
	
	public CheckedItem(String text, boolean checked) {
		this.text = text;
		this.checked = checked;
	}
	
	public String toString() {
		return text;
	}

}
