/*
 * Shows the pictures kept as "Gallery" notes in Evernote as a grid, and lets the user upload,
 * share or delete them. Loading is a chain of background jobs, each behind a progress dialog whose
 * dismiss listener starts the next one: load() fetches the note list, then generateThumbnails()
 * writes any missing thumbnails to private app files, then loadImagesFromThumbs() builds the thumb
 * views, then UPDATE_GALLERY makes the handler install the grid adapter. The static bitmap and
 * delNote fields must be set before SHARE_IMAGE or DELETE_IMAGE reaches the handler, which reads
 * them and then clears them. Picking an image uploads it and reruns the chain from the thumbnail
 * step.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import custom.utils.UsefulMethods;

import google.analytics.easytracker.TrackedActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class Gallery extends TrackedActivity {

	public static final String TITLE = "Gallery";
	
	/**
	 * Read by the SHARE_IMAGE job and set to null once it has been compressed, so it must be set
	 * again before each share.
	 */
	public static Bitmap bitmap;
	/**
	 * Matched by guid against notesList when DELETE_IMAGE arrives, then cleared.
	 */
	public static Note delNote;
	protected static final int UPDATE_GALLERY = 1;
	protected static final int SHARE_IMAGE = 2;
	private static final int SELECT_IMAGE = 3;
	protected static final int DELETE_IMAGE = 4;
	
	protected Activity activity;
	private Handler handler;
	private GridView gallery;
	/**
	 * Replaced as a whole by load(). Grid positions index this list directly, so thumbs must be
	 * built in the same order.
	 */
	private List<NoteMetadata> notesList = new LinkedList<NoteMetadata>();
	private List<Object> thumbs = new LinkedList<Object>();
	/**
	 * Holds the last note fetched while thumbnails were being generated.
	 */
	private Note note;
	
	private AdView adView;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		
		adView = (AdView)findViewById(R.id.adView);
		adView.loadAd(new AdRequest()); 
		
		activity = this;
		context = this;
		gallery = (GridView) findViewById(R.id.gallery);
		
		// Created in onCreate on the UI thread, so handleMessage runs there. Background jobs reach
		// the UI only through this handler or through dialog dismiss listeners.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case UPDATE_GALLERY:
					Debugger.print(thumbs.size()+"");
					// A new adapter is built on every update. A click at a position opens
					// notesList.get(position), which is right only while thumbs matches notesList
					// in order and length.
					gallery.setAdapter(new ImageGridAdapter(activity,thumbs));
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ImageDialog image = new ImageDialog(context,notesList.get(position),handler);
							image.show();
						}
					  });
					break;
				case SHARE_IMAGE:
					
					// Runs on a new thread and compresses the image as a JPEG at quality 100. It
					// writes the file to external storage and then opens a share chooser with that
					// file's URI.
					Runnable runner = new Runnable() {
				        public synchronized void run() {		        	
				        	Bitmap myImage = bitmap;

				        	String fileName = "share";
				        	String fileType = ".jpg";
				        	Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
				        	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				        	
				            myImage.compress(compressor, 100, bytes);
				            bitmap = null;

				            File folder = new File(Environment.getExternalStorageDirectory()
				      	              + File.separator + "Infinite Design");
				            //create folder if not existed
				            if(!folder.isDirectory()){
				            	folder.mkdirs();
				            }
				            // The file name is fixed, so each share overwrites the previous file.
				            File file = new File(folder+File.separator+fileName+fileType);
				            
				            try {
				                   file.createNewFile();
				                   FileOutputStream fo = new FileOutputStream(file);
				                   fo.write(bytes.toByteArray());
				                   fo.flush();
				                   fo.close();
				                } catch (IOException e) {
				                      e.printStackTrace();
				                }
				            
				            Intent share = new Intent(Intent.ACTION_SEND); 
				            share.setType("image/jpeg");
				            Uri uri = Uri.fromFile(file);
				            share.putExtra(Intent.EXTRA_STREAM, uri); 
				            startActivity(Intent.createChooser(share, "Share Image")); 
				        }
				    };
				    Thread thread =  new Thread(runner);
				    thread.start();
				    
					break;
				case DELETE_IMAGE:
					// Only the first entry with a matching guid is removed. The break is also
					// needed because continuing a for-each loop after remove() would throw
					// ConcurrentModificationException.
					for(NoteMetadata meta:notesList){
						if(delNote.getGuid().contentEquals(meta.getGuid())){
							notesList.remove(meta);
							break;
						}
					}
					// Rebuilds the grid from the existing thumbnail files; no new thumbnails are
					// generated.
					loadImagesFromThumbs();
					
					delNote = null;
					break;
				}
			}
		};
		
		load();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    	switch(keyCode){
    	
	    	// The menu key is consumed and does nothing.
	    	case KeyEvent.KEYCODE_MENU:
	    		return true;
    	}
    	return super.onKeyUp(keyCode, event);
	}
	
	public void onPause() {
		super.onPause();
		save();
	}

	public void load(){
		final ProgressDialog progress = ProgressDialog.show(context, "", "Loading Gallery...", false);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				generateThumbnails();
			}
		});
		progress.show();
		
	    Runnable runner = new Runnable() {
	        public void run() {	
	        	// The result may be null; the later steps skip their loops in that case.
	        	notesList = Evernote.retrieveAllNotes(TITLE);
	        	
		        // Calling dismiss starts the dismiss listener, and with it the thumbnail step.
		        progress.dismiss();
	        }}; 

	    Thread thread =  new Thread(runner);
	    thread.start();
	}
	
	protected void generateThumbnails() {
		final ProgressDialog progress = ProgressDialog.show(context, "", "Generating thumbs for new images...", false);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loadImagesFromThumbs();
			}
		});
		progress.show();
		
		Runnable runnable = new Runnable() {
		    public void run() {	
		    	//Need to first see if any of the notes already exist as a thumbnail
		    	String[] files = context.fileList();
		    	
		    	if(notesList!=null){
			    	for(NoteMetadata meta: notesList){
				    	boolean found = false;
				    	for(String file:files){
				    		// This uses a substring match, not equality, and the loop keeps going
				    		// after a match.
				    		if(file.contains(meta.getGuid())){
				    			Debugger.print("thumb exists");
				    			found = true;
				    		}
				    	}
				    	if(!found){
				    		Debugger.print("generating thumb");
				    		note = Evernote.getNote(meta);
				    		
				    		Bitmap content = note == null ? null : note.getResource();
				    		if(content!=null){
					    		// Thumbnails are a fixed THUMB_SIZE high.
					    		Bitmap temp = Bitmap.createScaledBitmap(content, UsefulMethods.getAdjustedValue(content.getHeight(),ImageGridAdapter.THUMB_SIZE,content.getWidth()), ImageGridAdapter.THUMB_SIZE, true);
					    		String name = meta.getGuid();
					    		Bitmap.CompressFormat compressor = Bitmap.CompressFormat.JPEG;
					    		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					    		
					        	temp.compress(compressor, 100, bytes);
					        	try {
									// With MODE_PRIVATE, an existing file of the same name is
									// overwritten. A write failure is only printed.
									FileOutputStream fo = context.openFileOutput(name, MODE_PRIVATE);
									fo.write(bytes.toByteArray());
					                fo.flush();
					                fo.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
				    		}
				    	}
			    	}
			    	
		    	}
		    	// Dismissed also without a list, so the gallery does not stay blocked.
		    	progress.dismiss();
		    }}; 
		    
		Thread thread =  new Thread(runnable);
	    thread.start();
	}

	protected void loadImagesFromThumbs() {
		// A new list, so the grid's adapter keeps its own list while this one is filled.
		thumbs = new LinkedList<Object>();
		
		final ProgressDialog progress = ProgressDialog.show(context, "", "Populating Gallery...", false);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// The adapter is installed through the handler so that the grid is touched only on
				// the UI thread.
				handler.sendEmptyMessage(Gallery.UPDATE_GALLERY);
			}
		});
		progress.show();
		
	    Runnable runnable = new Runnable() {
	        public void run() {	        	
	        	// One view per metadata entry, appended in notesList order.
	        	if(notesList != null) for(NoteMetadata meta: notesList){
        		
	        		ImageThumbView thumb = new ImageThumbView(context,meta);
	        		thumbs.add(thumb);
	        	}
	        	
		        progress.dismiss();
	        	
	        }}; 

	    Thread thread =  new Thread(runnable);
	    thread.start();
    }

	public void save(){
	}
	
	public void uploadButtonClick(View v){
		startSelectImage(v);
	}
	
	public void startSelectImage(View view) {

	    // The result comes back in onActivityResult tagged with SELECT_IMAGE.
	    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

	    super.startActivityForResult(intent, SELECT_IMAGE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and a cancelled picker, are passed only to super.
		if (requestCode == SELECT_IMAGE && resultCode == Activity.RESULT_OK) {
			final ProgressDialog progress = ProgressDialog.show(context, "", "Uploading Note...", false);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// After the upload, the thumbnail step creates the new note's thumbnail and
					// then refreshes the grid.
					generateThumbnails();
				}
			});
			progress.show();
			
	    	Runnable runnable = new Runnable() {
	    	    public void run() {
	    	    	endSelectImage(data);
	    	    	progress.dismiss();
	    	    }}; 
	    	    
	    	Thread thread =  new Thread(runnable);
	    	thread.start();
	    }
	}

	/**
	 * Reads the picked image's path, MIME type and display name from the media store into
	 * Evernote's static fields. If a session is logged in, it decodes a downsampled bitmap, saves
	 * it as a note and appends the new note to notesList.
	 */
	private void endSelectImage(Intent data) {
		Note createdNote = null;
		
		Uri selectedImage = data.getData();
		
	    String[] queryColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME};
	    Cursor cursor = getContentResolver().query(selectedImage, queryColumns, null, null, null);

	    // Assumes the query returned a cursor with at least one row.
	    cursor.moveToFirst();
	    
	    Evernote.filePath = cursor.getString(cursor.getColumnIndex(queryColumns[0]));
	    Evernote.mimeType = cursor.getString(cursor.getColumnIndex(queryColumns[1]));
	    Evernote.fileName = cursor.getString(cursor.getColumnIndex(queryColumns[2]));
	    
	    cursor.close();
	    
	    // If the session is logged in, then upload the image
	    if (Evernote.session.isLoggedIn()) {
	        // Save the note to Evernote

			String f = Evernote.filePath;
			
			//need to resize bitmap to a maximum of the screen size
			BitmapFactory.Options o = new BitmapFactory.Options();
			
			try {
				// This first pass reads only the image dimensions; no pixels are decoded.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(new FileInputStream(new File(f)), null, o);
				o.inJustDecodeBounds = false;
				
				int pos = 1;
				
				// pos doubles until the shorter image side divided by pos no longer exceeds the
				// shorter screen side, which onSurfaceChanged stores in Camera. For example, a
				// 3000 shorter side on a 720 screen gives 1500, then 750, then 375, so pos is 8.
				int outWidth = Math.min(o.outWidth,o.outHeight);
				int screenWidth = Math.min(Camera.w,Camera.h); 
				if(outWidth>screenWidth){
					for(pos = 2; outWidth/pos > screenWidth; pos*=2){}
				}
				
				o.inSampleSize = pos;
				
				Bitmap old = BitmapFactory.decodeStream(new FileInputStream(new File(f)), null, o);
				
				createdNote = Evernote.saveImage(old, "", TITLE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			// Adding the metadata here lets the thumbnail step that follows find the new note
			// without fetching the list again.
			if (createdNote != null){
				NoteMetadata tempData = new NoteMetadata();
				tempData.setTitle("");
				tempData.setType(TITLE);
				tempData.setGuid(createdNote.getGuid());
				notesList.add(tempData);
				
				// The member name is null if the preference was never set.
				Evernote.updateNews(TITLE, Preferences.prefs.getString("MEMBER_NAME", null));
			}else{
				Debugger.print("Note not Created");
			}
	    }
	}
}
