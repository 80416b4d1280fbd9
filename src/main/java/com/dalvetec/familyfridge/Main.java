/*
 * Runs the fridge app's main screen: it hosts a MainView, shares the default SharedPreferences
 * through Preferences' static fields, and sets up a background check schedule. In onCreate, a
 * worker thread sets up the Evernote API and schedules FridgeService behind a progress dialog. A
 * static Handler, mHandler, then takes message codes from other classes such as MainMenu, for
 * vibration, debug text or launching a screen. When a screen started for a result returns,
 * onActivityResult saves through Evernote on a background thread behind another dialog. Returning
 * from settings reloads the preferences, and a LOGIN result loads or creates the shared family
 * tree note.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import custom.utils.Debugger;
import google.analytics.easytracker.TrackedActivity;

public class Main extends TrackedActivity {

	private MainView view;
	
	private TextView debugText;
	
	/**
	 * Set to the newest instance in onCreate and handed out by getAppContext, so classes without a
	 * Context can reach the activity.
	 */
	private static Activity context;
	
	/**
	 * The startup thread replaces this with the SERVICE_CHECK_RATE preference (default 30); a
	 * value of zero or less leaves no alarm scheduled.
	 */
	private int MINUTES = 30;
	private String treeGUID;
	/**
	 * Static so other screens can read them; this class fills them only in the LOGIN branch of
	 * onActivityResult.
	 */
	public static Family family;
	public static FamilyMember member;
	
	/**
	 * Values for Message.what handled by mHandler; MainMenu sends LIGHT_VIBRATE and then one
	 * LAUNCH code for a tapped icon.
	 */
	public static final int CLOSE = 0;
	public static final int LIGHT_VIBRATE = 1;
	public static final int HARD_VIBRATE = 2;
	public static final int PLAY_SOUND = 3;
	public static final int UPDATE_DEBUGGER = 4;
	public static final int LAUNCH_DRY_ERASE_BOARD = 5;
	public static final int LAUNCH_TO_DO_LIST = 6;                 
	public static final int LAUNCH_GROCERY_LIST = 7;
	public static final int LAUNCH_TEXT_NOTE = 8;
	public static final int LAUNCH_ALPHABET = 9;
	public static final int LAUNCH_GALLERY = 10;
	public static final int LAUNCH_SETTINGS = 11;

	private static final String FAMILY_TREE = "FamilyTree";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, separately from
	 * the handler codes above.
	 */
	private static final int SELECT_IMAGE = 1;
	public static final int LOGIN = 2;
	public static final int RETURNING_FROM_DRY_ERASE_BOARD = 3;
	public static final int RETURNING_FROM_TO_DO_LIST = 4;
	public static final int RETURNING_FROM_GROCERY_LIST = 5;
	public static final int RETURNING_FROM_TEXT_NOTE = 6;
	public static final int RETURNING_FROM_ALPHABET = 7;
	public static final int RETURNING_FROM_SETTINGS = 8;

	/**
	 * Put back to true in onDestroy so the next instance starts with it set.
	 */
	public static boolean adjustSurface = true;

	private boolean vibrateOn;
	
	/**
	 * Built on the UI thread in onCreate, so handleMessage runs there; it is null until the first
	 * onCreate, and any sender must wait until then.
	 */
	public static Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		
		view = (MainView) findViewById(R.id.main_view);
		
		debugText = (TextView) findViewById(R.id.debugger);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this); 
		SharedPreferences.Editor edit = prefs.edit();
		// These statics must be set before updatePreferences, at the end of onCreate, reads
		// Preferences.prefs.
		Preferences.prefs = prefs;
		Preferences.edit = edit;
		
		Vibrator vibrator = ((Vibrator) getSystemService(VIBRATOR_SERVICE));
		
		final ProgressDialog progress = ProgressDialog.show( Main.this, "", "Connecting to Fridge...", false );
		
		progress.show();
		// Runs off the UI thread so that API setup and alarm scheduling do not block the screen
		// while the dialog shows.
		Runnable runner = new Runnable() {
			@Override
			public void run() {
				Evernote.setupApi(Main.this);
				MINUTES = prefs.getInt("SERVICE_CHECK_RATE", 30);
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent(Main.this, FridgeService.class);
				// The PendingIntent matches any one made earlier with the same target and request
				// code 0, so cancel removes an old schedule before a new one is set, and a restart
				// does not stack alarms.
				PendingIntent pi=PendingIntent.getService(Main.this, 0, i, 0);
				am.cancel(pi);
				// With MINUTES = 30, the first run comes 1,800,000 ms after now and then about
				// every 1,800,000 ms, since the repeat is inexact and wakes the device.
				if(MINUTES > 0) {
					// repeat every MINUTES minutes
					am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+MINUTES*60*1000, MINUTES*60*1000, pi);
				}
				progress.dismiss();
			}
		};
		Thread thread = new Thread(runner);
		thread.start();

		mHandler = new Handler() {
			@Override
			public synchronized void handleMessage(Message msg) {
				
				switch(msg.what) {
					case CLOSE:
						finish();
						break;
					case LIGHT_VIBRATE:
						// vibrateOn is read when the message arrives, so a change made in settings
						// applies once updatePreferences has run.
						if(vibrateOn){
							vibrator.vibrate(50);
						}
						break;
					case HARD_VIBRATE:
						if(vibrateOn){
							vibrator.vibrate(100);
						}
						break;
					case UPDATE_DEBUGGER:
						Main.this.debugText.setText(Debugger.getText());
						break;
					case LAUNCH_DRY_ERASE_BOARD:
						Intent dryboard = new Intent(Main.this, DryEraseBoard.class);
						startActivityForResult(dryboard, RETURNING_FROM_DRY_ERASE_BOARD);
						break;
					case LAUNCH_TO_DO_LIST:
						Intent todo = new Intent(Main.this, ToDoList.class);
						startActivityForResult(todo, RETURNING_FROM_TO_DO_LIST);
						break;
					case LAUNCH_GROCERY_LIST:
						Intent grocery = new Intent(Main.this, GroceryList.class);
						startActivityForResult(grocery, RETURNING_FROM_GROCERY_LIST);
						break;
					case LAUNCH_TEXT_NOTE:
						Intent textNote = new Intent(Main.this, TextNote.class);
						startActivityForResult(textNote, RETURNING_FROM_TEXT_NOTE);
						break;
					case LAUNCH_ALPHABET:
						Intent abcNote = new Intent(Main.this, Alphabet.class);
						startActivityForResult(abcNote, RETURNING_FROM_ALPHABET);
						break;
					case LAUNCH_GALLERY:
						Intent picNote = new Intent(Main.this, Gallery.class);
						// Started without a request code, so coming back from the gallery triggers
						// no save.
						startActivity(picNote);
						break;
					case LAUNCH_SETTINGS:
						Intent settings = new Intent(Main.this, Preferences.class);
						startActivityForResult(settings, RETURNING_FROM_SETTINGS);
						break;
				}
			}
		};
		
		// A recreated activity first restores the view's saved state; both paths then resume the
		// view.
		if(savedInstanceState == null) {
			view.resume();
		} else {
			view.restoreState(savedInstanceState);
			view.resume();
		}
		
		updatePreferences();
		
	}
	
	private void updatePreferences() {
		// Vibration defaults to on and default fonts to off when the keys are absent.
		vibrateOn = Preferences.prefs.getBoolean("VIBRATE_ON", true);
		Preferences.useDefaultFonts = Preferences.prefs.getBoolean("USE_DEFAULT_FONT", false);
	}
	
	public void startSelectImage(View view) {
		// Asks a picker for an image from external media; the SELECT_IMAGE branch of
		// onActivityResult reads the result.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, SELECT_IMAGE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode) {
			case SELECT_IMAGE:
				if(resultCode == RESULT_OK) {
					endSelectImage(data);
				}
				break;
			case LOGIN:
				// Cancelling the login closes the main screen as well.
				if(resultCode == RESULT_CANCELED) {
					finish();
				} else if(resultCode == RESULT_OK) {
					
					Toast.makeText(this, "Connected.", Toast.LENGTH_SHORT).show();
					
					//Store respective user after setting up api
					member = new FamilyMember(Preferences.prefs.getString("MEMBER_NAME", null));
					Evernote.setupApi(this);
					
					//start initial load
					treeGUID = Preferences.prefs.getString("TREE_GUID", null);
					
					// A cached TREE_GUID means the tree was set up before, so nothing more is
					// loaded here.
					if(treeGUID == null) {
						
						// An existing FamilyTree note is decoded, and its GUID is cached; the
						// member is added and the note written back only when missing. If no note
						// is found, a new family holding just this member is saved.
						Note tree = Evernote.getTextNote(FAMILY_TREE, "");
						
						if(tree != null) {
							Preferences.edit.putString("TREE_GUID", tree.getGuid());
							Preferences.edit.commit();
							family = Evernote.decodeFamilyTree(tree.getContent());
							
							//add member to family tree
							if(!family.contains(member.name)) {
								family.add(member.name);
								tree.setContent(Evernote.prepFamilyTree(family));
								Evernote.updateNote(tree, "");
							}
						} else {
							family = new Family();
							//add member to family tree
							family.add(member.name);
							tree = Evernote.saveText(Evernote.prepFamilyTree(family), FAMILY_TREE, "");
							Preferences.edit.putString("TREE_GUID", tree.getGuid());
							Preferences.edit.commit();
						}
					}
				}
				break;
			case RETURNING_FROM_DRY_ERASE_BOARD:
				// Each returning case follows one pattern: the dialog appears on the UI thread,
				// Evernote.save runs on a new thread, and that thread dismisses the dialog.
				final ProgressDialog dryBoardSavingProgress = ProgressDialog.show( Main.this, "", "Saving Dry Erase Board...", false );
				Runnable savingDryboard = new Runnable() {
					@Override
					public void run() {
						Evernote.save();
						dryBoardSavingProgress.dismiss();
					}
				};
				Thread dryboardSaveThread = new Thread(savingDryboard);
				dryboardSaveThread.start();
				break;
			case RETURNING_FROM_TO_DO_LIST:
				final ProgressDialog todoSavingProgress = ProgressDialog.show( Main.this, "", "Saving Note...", false );
				Runnable savingTodo = new Runnable() {
					@Override
					public void run() {
						Evernote.save();
						todoSavingProgress.dismiss();
					}
				};
				Thread todoSaveThread = new Thread(savingTodo);
				todoSaveThread.start();
				break;
			case RETURNING_FROM_GROCERY_LIST:
				final ProgressDialog grocerySavingProgress = ProgressDialog.show( Main.this, "", "Saving Grocery List...", false );
				Runnable savingGrocery = new Runnable() {
					@Override
					public void run() {
						Evernote.save();
						grocerySavingProgress.dismiss();
					}
				};
				Thread grocerySaveThread = new Thread(savingGrocery);
				grocerySaveThread.start();
				break;
			case RETURNING_FROM_TEXT_NOTE:
				final ProgressDialog textNoteSavingProgress = ProgressDialog.show( Main.this, "", "Saving note...", false );
				Runnable savingTextNote = new Runnable() {
					@Override
					public void run() {
						Evernote.save();
						textNoteSavingProgress.dismiss();
					}
				};
				Thread textNoteSaveThread = new Thread(savingTextNote);
				textNoteSaveThread.start();
				break;
			case RETURNING_FROM_ALPHABET:
				final ProgressDialog alphaSavingProgress = ProgressDialog.show( Main.this, "", "Saving Alphabet...", false );
				Runnable savingAlpha = new Runnable() {
					@Override
					public void run() {
						Evernote.save();
						alphaSavingProgress.dismiss();
					}
				};
				Thread alphabetSaveThread = new Thread(savingAlpha);
				alphabetSaveThread.start();
				break;
			case RETURNING_FROM_SETTINGS:
				// Reloads vibration and font flags, which the settings screen may have changed.
				updatePreferences();
				break;
		}
	}
	
	private void endSelectImage(Intent data) {
		// Reads the first row of the picked image's DATA, MIME_TYPE and DISPLAY_NAME columns into
		// Evernote's static fields for later use.
		Uri selectedImage = data.getData();
		
		String[] columnsToQuery = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = this.getContentResolver().query(selectedImage, columnsToQuery, null, null, null);
		
		cursor.moveToFirst();
		
		Evernote.filePath = cursor.getString(cursor.getColumnIndex(columnsToQuery[0]));
		Evernote.mimeType = cursor.getString(cursor.getColumnIndex(columnsToQuery[1]));
		Evernote.fileName = cursor.getString(cursor.getColumnIndex(columnsToQuery[2]));
		
		cursor.close();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The null checks cover lifecycle calls that arrive when the view was not found in the
		// layout.
		if(view != null) {
			view.resume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(view != null) {
			view.pause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(view != null) {
			view.destroyAll();
		}
		adjustSurface = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean bHandled;
		switch(keyCode) {
			// The menu key is consumed, returning true without calling super, whenever a view
			// exists.
			case KeyEvent.KEYCODE_MENU:
				if(view != null) {
					bHandled = true;
					break;
				}
				// falls through to the default handling when there is no view
			default:
				bHandled = super.onKeyDown(keyCode, msg);
				break;
		}
		return bHandled;
    }
	
	public static Activity getAppContext() {
		return context;
	}
	
}
