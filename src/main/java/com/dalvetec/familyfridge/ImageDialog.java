/*
 * Full-screen dialog that shows one gallery image and offers share and delete. onCreate starts a
 * worker thread that fetches the note for the given metadata and scales its image to 500 pixels
 * high, turning landscape images to portrait. A Handler then shows the image on the UI thread. The
 * loading flag blocks both buttons until then. Share and delete are handed to the gallery through
 * its Handler, with the bitmap or note passed in Gallery's static fields.
 */
package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import custom.utils.UsefulMethods;

public class ImageDialog extends AlertDialog {

	private Context context;
	private NoteMetadata meta;
	private Note note;
	/**
	 * Stays null when the note or its resource is missing; the load handler then dismisses the
	 * dialog.
	 */
	protected Bitmap bitmap;
	protected boolean loading;
	private Button shareButton;
	private Button deleteButton;
	private Handler galHandler;

	public ImageDialog(Context context, NoteMetadata meta, Handler handler) {
		super(context);
		this.context = context;
		this.meta = meta;
		galHandler = handler;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.image_dialog);
		final ImageView image = (ImageView)findViewById(R.id.image);
		
		shareButton = (Button)findViewById(R.id.share_button);
		shareButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!loading) {
					// Gallery.bitmap is set before SHARE_IMAGE is sent, so it holds this image when
					// the message arrives.
					Gallery.bitmap = bitmap;
					galHandler.sendEmptyMessage(Gallery.SHARE_IMAGE);
				}
			}
		});
		
		deleteButton = (Button)findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!loading) {
					// Cancelling this spinner closes the dialog, but the delete thread keeps
					// running.
					final ProgressDialog pd = new ProgressDialog(context);
					pd.setMessage("Deleting Image...");
					pd.setCancelable(true);
					pd.setOnCancelListener(new OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							dismiss();
						}
					});
					pd.show();
					Runnable runner = new Runnable(){
						@Override
						public synchronized void run() {
							// delNote is set before DELETE_IMAGE is sent, as the share path does
							// with bitmap.
							Gallery.delNote = note;
							deleteImage();	
							galHandler.sendEmptyMessage(Gallery.DELETE_IMAGE);
							Evernote.updateNews("Gallery", Preferences.prefs.getString("MEMBER_NAME",null));
							pd.dismiss();
							ImageDialog.this.dismiss();	
						}
					};
					Thread thread = new Thread(runner);
					thread.start();
				}
			}
		});

		
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("Loading Image...");
		pd.setCancelable(true);
		pd.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dismiss();
			}
		});
		// Share and Delete wait until the image has loaded.
		loading = true;
		pd.show();
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch the
		// ImageView.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loading = true;
				if(bitmap==null) {
					dismiss();
				}
				image.setImageBitmap(bitmap);
				image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				pd.dismiss();
				loading = false;
			}
		};
		Runnable runner = new Runnable(){
			@Override
			public synchronized void run() {
				loadImage();
				handler.sendEmptyMessage(0);
			}
			
		};
		Thread thread = new Thread(runner);
		thread.start();
	}
	
	public void loadImage() {
		note = Evernote.getNote(meta);
		Bitmap content = note == null ? null : note.getResource();
		if(content!=null) {
			// Height is fixed at 500, and the width comes from getAdjustedValue applied to the
			// original height and width.
			Bitmap temp = Bitmap.createScaledBitmap(content, UsefulMethods.getAdjustedValue(content.getHeight(), 500, content.getWidth()), 500, true);
			// A result wider than it is tall is drawn rotated 90 degrees onto a bitmap with width
			// and height swapped; for example, 750x500 becomes a 500x750 bitmap.
			if(temp.getWidth()>temp.getHeight()) {
				Bitmap returnedBitmap = Bitmap.createBitmap(temp.getHeight(), temp.getWidth(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(returnedBitmap);
				canvas.rotate(90f, returnedBitmap.getWidth()/2, temp.getHeight()/2);
			    canvas.drawBitmap(temp, 0, 0, null);
			    bitmap = returnedBitmap;
			} else 
				bitmap = temp;
		}
	}
	
	/**
	 * Does nothing if no note was loaded. Clearing note means a repeated call deletes nothing.
	 */
	public void deleteImage() {
		if(note!=null) {
			Evernote.deleteNote(note, "Gallery");
			note = null;
		}
	}
	
	
}
