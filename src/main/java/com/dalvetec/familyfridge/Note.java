/*
 * Holds one fridge note, which is either text or an image. Setting the content or adding a bitmap
 * stamps the update time. Adding a bitmap also marks the note as an image, but leaves any text in
 * place.
 */
package com.dalvetec.familyfridge;

import android.graphics.Bitmap;

/**
 * A note of the fridge: its guid and title, and either text content or an image.
 */
public class Note {

	private String guid, title, content;
	private Bitmap resource;
	/**
	 * Only addToResources sets this, and it only ever sets it to true; nothing here sets it back.
	 */
	public boolean isImage;
	/**
	 * When the content or image was last set, in milliseconds.
	 */
	private long updated;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
		updated = System.currentTimeMillis();
	}

	public void addToResources(Bitmap bitmap) {
		resource = bitmap;
		isImage = true;
		updated = System.currentTimeMillis();
	}

	public Bitmap getResource() {
		return resource;
	}

	public long getUpdated() {
		return updated;
	}

	public void debug() {
		Debugger.printBorder();
		Debugger.print("guid: " + guid);
		Debugger.print("title: " + title);
		Debugger.print("image: " + isImage);
		Debugger.printBorder();
	}
}
