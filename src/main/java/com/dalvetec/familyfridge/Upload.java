/*
 * Receives an image shared from another app, shows a downscaled preview and uploads it as a
 * Gallery note when the user presses upload. onCreate turns the shared URI into a file path and
 * stores it in Evernote.filePath; uploadButtonClick later reads it from there. Both decode with a
 * power-of-two sample size. The preview targets half the smaller screen side, while the upload
 * targets the full smaller side.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Upload extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload);
		// Another app may start this screen in a process where Main never ran: set up what it reads.
		Preferences.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Preferences.edit = Preferences.prefs.edit();
		Evernote.setupSession(this);
		// Screen size is kept in Camera's static fields, which both decodes use as their size
		// limit.
		Camera.w = getResources().getDisplayMetrics().widthPixels;
		Camera.h = getResources().getDisplayMetrics().heightPixels;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		String action = intent.getAction();

		// Only an ACTION_SEND intent is processed. Any other action shows the error toast.
		if (Intent.ACTION_SEND.equals(action)) {
			boolean hasStream = extras.containsKey(Intent.EXTRA_STREAM);
			try {
				if (hasStream) {
					Uri selectedImage = extras.getParcelable(Intent.EXTRA_STREAM);

					ImageView image = (ImageView) findViewById(R.id.upload_image);

					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					String filePath = null;

					String scheme = selectedImage.getScheme();
					// A content URI is resolved through the MediaStore DATA column and a file URI
					// gives its path directly. With any other scheme the path stays null and no
					// preview is decoded.
					if(scheme.equals("content")){
						Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						filePath = cursor.getString(columnIndex);
						cursor.close();
					} else if (scheme.equals("file")) {
						filePath = selectedImage.getPath();
					}
					Evernote.filePath = filePath;

					Bitmap upload;
					if (filePath != null) {

						// Step 1: decode the bitmap dimensions
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;

						// With inJustDecodeBounds set, only outWidth and outHeight are filled and
						// no pixels are loaded.
						BitmapFactory.decodeFile(filePath, opts);

						opts.inJustDecodeBounds = false;

						// Step 2, decode the bitmap with dimensions
						int dim = Math.min(opts.outWidth, opts.outHeight);

						int sampleSize = 1;
						int maxSize = Math.min(Camera.w/2,Camera.h/2);
						// The sample size doubles until the shorter side fits. On a 720-by-1280
						// screen the limit is 360, so a 3000-pixel side goes 2, 4, 8, 16 and stops
						// at 16, since 3000/16 = 187.
						if (dim > maxSize) {
							sampleSize = 2;
							while (dim / sampleSize > maxSize) {
								sampleSize *= 2;
							}
						}
						opts.inSampleSize = sampleSize;

						upload = BitmapFactory.decodeFile(filePath, opts);
						image.setImageBitmap(upload);
					}
				}
			} catch (Exception e) {

			}
		}
		else {
			Toast.makeText(Upload.this,
					"An error occured retrieving the image.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void uploadButtonClick(View v) {

		Note createdNote = null;
		// Uploading requires a logged-in session. Without one, a toast explains this and nothing
		// is read.
		if (Evernote.session.isLoggedIn()) {

			String filePath = Evernote.filePath;
			// No path was resolved from the share: nothing to read, as for a missing file.
			if (filePath != null)
			try {
				FileInputStream fis = new FileInputStream(new File(filePath));
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(fis, null, opts);
				opts.inJustDecodeBounds = false;
				int dim = Math.min(opts.outWidth, opts.outHeight);
				int sampleSize = 1;
				// Here the limit is the full smaller screen side. With 720, a 3000-pixel side
				// stops at 8, since 3000/8 = 375.
				if (dim > Math.min(Camera.w, Camera.h)) {
					sampleSize = 2;
					while (dim / sampleSize > Math.min(Camera.w,
							Camera.h)) {
						sampleSize *= 2;
					}
				}
				opts.inSampleSize = sampleSize;
				// A new stream is opened because the bounds pass has already read the first one.
				Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(
						new File(filePath)), null, opts);
				createdNote = Evernote.saveImage(bitmap, "", "Gallery");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A news entry is posted only when saveImage returned a note.
			if (createdNote != null) {
				NoteMetadata tempData = new NoteMetadata();
				tempData.setTitle("");
				tempData.setType("Gallery");
				tempData.setGuid(createdNote.getGuid());
				Evernote.updateNews("Gallery",Preferences.prefs.getString("MEMBER_NAME", null));
			} else {
				Debugger.print("Note not Created");
			}
		} else {
			Toast.makeText(Upload.this,
					"You must be logged in to the Fridge to upload an image.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
