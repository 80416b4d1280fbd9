/*
 * Activity for editing one text note stored through the Evernote helper. The title area is a
 * ViewSwitcher: child 0 is the editable title and child 1 the plain title text. Handlers copy the
 * typed title across, using "TITLE" when it is empty, and flip the children. A first launch shows
 * welcome text; otherwise load() fetches notes on a worker thread and offers a picker. startTitle
 * and startText hold the loaded values, so the registered save action can update the current note,
 * create a new one, or skip saving.
 */
package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import google.analytics.easytracker.TrackedActivity;

import java.util.LinkedList;
import java.util.List;

public class TextNote extends TrackedActivity{
	
	public static final String TITLE = "TextNotes";
	
	private ViewSwitcher titleSwitcher;
	private TextView title;
	private TextNoteEditText editTitle;
	private TextNoteEditText edit;
	private AdView adView;
	
	protected List<NoteMetadata> notes;
	
	/**
	 * These baselines are compared against the fields when saving. Once changed becomes true, it
	 * stays true until loadNote or a cancelled picker resets it.
	 */
	String startText = "";
	String startTitle = "";
	boolean changed;
	
	private Note note;	//currently loaded note
	private boolean firstRun;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sticky);

    	adView = (AdView)this.findViewById(R.id.adView);
    	adView.loadAd(new AdRequest());
    	
		titleSwitcher = (ViewSwitcher) findViewById(R.id.title_switcher);
    	Typeface tf = Typeface.createFromAsset(getAssets(), "Oxford.ttf");
    	title = (TextView) findViewById(R.id.text_title);
    	// The Oxford.ttf typeface is applied only when the preferences do not ask for default
    	// fonts.
    	if(!Preferences.useDefaultFonts) title.setTypeface(tf);
    	title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(titleSwitcher.getDisplayedChild() == 1){
					InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m != null) {
						m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
					titleSwitcher.showPrevious();
				}
			}   	
    	});
    	editTitle = (TextNoteEditText) findViewById(R.id.edit_title);
    	if(!Preferences.useDefaultFonts) editTitle.setTypeface(tf);
    	editTitle.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(keyCode == KeyEvent.KEYCODE_ENTER){
						// An empty title is shown as "TITLE". Enter is consumed only on key-down,
						// so the matching key-up is left unhandled.
						if(editTitle.getText().toString().compareTo("") == 0) title.setText("TITLE");
						else title.setText(editTitle.getText());
						titleSwitcher.showNext();
						handled = true;
					}
				}
				return handled;
			}
		});
    	editTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(titleSwitcher.getDisplayedChild() == 0){
					InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m != null) {
						m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					}
					if(editTitle.getText().toString().compareTo("") == 0) title.setText("TITLE");
					else title.setText(editTitle.getText());
					titleSwitcher.showNext();
				}
			}    		
    	});

    	edit = (TextNoteEditText)findViewById(R.id.edit_list);
    	if(!Preferences.useDefaultFonts) edit.setTypeface(tf);
    	edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				// The title is switched to display mode only when an input method manager was
				// obtained.
				if (m != null) {
					m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					if(titleSwitcher.getDisplayedChild() == 0){
						if(editTitle.getText().toString().compareTo("") == 0) title.setText("TITLE");
						else title.setText(editTitle.getText());
						titleSwitcher.showNext();
					}
				}
			}   		
    	});

    	// NEW_TEXTNOTE defaults to true, so the first launch takes the welcome path, and the
    	// welcome path loads nothing.
    	firstRun = Preferences.prefs.getBoolean("NEW_TEXTNOTE", true);
		
    	if(firstRun) firstRun();
    	else load();
	}
	
	public synchronized void save(){
		// This does not save directly; it hands Evernote an action whose body makes the decisions
		// below.
		Evernote.setSaveAction(new Evernote.SaveAction() {
			@Override
			public void save() {
				// On a first run the action only clears the NEW_TEXTNOTE flag, so the welcome text
				// is never stored.
				if(firstRun){
					Preferences.edit.putBoolean("NEW_TEXTNOTE", false);
					Preferences.edit.commit();
				}
				else if(edit.getText().toString().compareTo("") != 0){
					if(editTitle.getText().toString().compareTo(startTitle) != 0) changed = true;
					else if(edit.getText().toString().compareTo(startText) != 0) changed = true;
					
					if(changed){
						Debugger.print("SAVING " + TITLE);
						if(note != null){	
							note.setContent(Evernote.prepString(edit.getText().toString()));
							note.setTitle(editTitle.getText().toString());
							Evernote.updateNote(note, TITLE);
						}
						else{
							StickyNote sticky = new StickyNote();
							sticky.title = editTitle.getText().toString();
			            	if(sticky.title.contentEquals("")) sticky.title = "TITLE";
			            	sticky.note = edit.getText().toString();
			            	// A note created here starts with no members.
			            	List<FamilyMember> members = new LinkedList<FamilyMember>();
			            	sticky.members = members;
			            	Evernote.createStickyNote(sticky, true);
						}
						// The member name falls back to null if MEMBER_NAME was never stored.
						Evernote.updateNews(TITLE, Preferences.prefs.getString("MEMBER_NAME", null));
					}
				}
			}
		});
	}
	
	public synchronized void load(){
		// The worker thread assigns notes before it dismisses the dialog. The dismiss listener
		// relies on that order to open the picker when any notes came back.
		final ProgressDialog progress = ProgressDialog.show(this, "", "Loading Sticky Notes...", false);
		progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				if(!notes.isEmpty()){
					launchNotesDialog();
				}
			}
		});
		progress.show();
		Runnable runner = new Runnable(){
			@Override
			public void run() {
				notes = Evernote.retrieveAllNotes(TITLE);
				progress.dismiss();
			}
		};
		Thread thread = new Thread(runner);
		thread.start();
	}
	
	/**
	 * Loading resets the baselines to the note's decoded content, so an unedited note is not saved
	 * again. The title is switched to display mode even when note is null.
	 */
	private void loadNote(){
		if(note != null){
			changed = false;
   			String text = Evernote.decodeStickyContent(note.getContent());
			edit.setText(text);
			startText = text;
			String titleText = Evernote.decodeNoteTitle(note.getTitle());
			title.setText(titleText);
			editTitle.setText(titleText);
			startTitle = titleText;
		}
		if(titleSwitcher.getDisplayedChild() == 0){
			titleSwitcher.showNext();
		}
	}
	
	private void launchNotesDialog(){
		NotesDialog notesDialog = new NotesDialog(this, notes, NotesDialog.TEXT_NOTE);
		notesDialog.setOnNotePickedListener(new NotesDialog.OnNotePickedListener() {
			@Override
			public void notePicked(Note mNote) {
				// A null pick means "new note": it restores the first-run state and the welcome
				// text.
				if(mNote == null){
					firstRun = true;
					firstRun();
				}
				else{
					note = mNote;
					loadNote();
				}
			}
		});
		notesDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Clearing note makes the next save create a new note instead of updating one.
				editTitle.setText("");
				title.setText("");
				startTitle = "";
				startText = "";
				note = null;
				changed = false;
			}
		});
		notesDialog.show();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Each pause registers the save action again with the current field values.
		save();
	}
	
	public void notesButtonClick(View v){
		// Leaving the first run clears the flag for good and blanks the fields before loading, so
		// the welcome text is discarded unsaved.
		if(firstRun){
			firstRun = false;
			Preferences.edit.putBoolean("NEW_TEXTNOTE", false);
			Preferences.edit.commit();
			editTitle.setText("");
			title.setText("");
			startTitle = "";
			startText = "";
			edit.setText("");
			load();
		}
		else{
			final ProgressDialog progress = ProgressDialog.show(this, "", "Saving Note...", false);
			progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					launchNotesDialog();
				}
			});
			progress.show();
			// Saving runs off the UI thread; the picker opens only after the dismiss that follows
			// Evernote.save().
			Runnable runner = new Runnable(){
				@Override
				public void run() {
		    		save();
		    		Evernote.save();
		    		progress.dismiss();
				}
			};
			Thread thread = new Thread(runner);
			thread.start();
		}
	}
	
	public void newButtonClick(View v) {
	    AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    alert.setMessage("Would you like to create a new note?");
	    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
				final ProgressDialog progress = ProgressDialog.show(TextNote.this, "", "Saving Note...", false);
				progress.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// The fields are reset only after saving finishes. With note null, the
						// next save creates a new note instead of overwriting the old one.
						if(firstRun){
							Preferences.edit.putBoolean("NEW_TEXTNOTE", false);
							Preferences.edit.commit();
							firstRun = false;
						}
						editTitle.setText("TITLE");
	    				title.setText("TITLE");
	    				edit.setText("");
	    				note = null;
					}
				});
				progress.show();
				Runnable runner = new Runnable(){
					@Override
					public void run() {
			    		save();
			    		Evernote.save();
			    		progress.dismiss();
					}
				};
				Thread thread = new Thread(runner);
				thread.start();
	        }
	    });
	    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	        }
	    });
	    alert.setCancelable(true);
	    alert.show();
	}
	
	public void trashButtonClick(View v) {
		// During the first run there is nothing stored to delete, so only a message with no
		// buttons is shown.
		if(firstRun){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setMessage("This will delete the current text note");
		    alert.show();
		}
		else{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setMessage("Would you like to delete this note?");
		    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	// After deletion the fields show the default title and an empty body; the
		        	// title text is not cleared to empty.
		        	if(note != null) Evernote.deleteNote(note, TITLE);
		        	note = null;
		        	editTitle.setText("TITLE");
					title.setText("TITLE");
					edit.setText("");
		        }
		    });
		    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        }
		    });
		    alert.setCancelable(true);
		    alert.show();
		}
	}
    
    /**
     * Only the field text is set here; the NEW_TEXTNOTE flag and the firstRun field are not
     * changed.
     */
    public void firstRun(){
    	editTitle.setText("Welcome to the Text Note!");
    	edit.setText("Type any message into this text field. Select the title to change it. Click on the garbage can to delete a current text note. Click the lifted corner to create a new text note. Click the notes next to the title to view all available notes. Leave this note and return or select the notes icon to view notes currently available to you.");
    }
}
