package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalvetec.familyfridge.Evernote.SaveAction;
import com.dalvetec.familyfridge.NotesDialog.OnNotePickedListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import google.analytics.easytracker.TrackedActivity;

import java.util.LinkedList;
import java.util.List;

public class ToDoList extends TrackedActivity {

    /**
     * Type key passed to every Evernote call here and given to createTitle when building note
     * titles.
     */
    public static final String TITLE = "ToDoLists";

    private LinearLayout list;
    private ToDoEditText editTitle,edit;
    private TextView title;
    /**
     * Set by any edit to the list and cleared after a save, so unchanged lists are not written
     * again.
     */
    protected boolean changed;
    private ViewSwitcher titleSwitcher;
    /**
     * Title as it stood when the list was loaded or reset. A differing editTitle at save time
     * counts as a change.
     */
    protected String startTitle = "";
    private AdView adView;

    /**
     * Filled by load's worker thread before the progress dialog is dismissed; the dismiss listener
     * and launchNotesDialog read it.
     */
    protected List<NoteMetadata> notes;

    /**
     * Note now being edited. When null, the next save creates a new note instead of updating one.
     */
    private Note note;
    /**
     * While true the list shows the tutorial and the SaveAction writes nothing but the NEW_TODO
     * flag.
     */
    private boolean firstRun;

    /**
     * Model behind the item views, in insertion order, and the lock shared by addItem, save, load
     * and firstRun.
     */
    private List<CheckedItem> todoList = new LinkedList<CheckedItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo);

        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());

        Typeface tf = Typeface.createFromAsset(getAssets(), "Yellowtail.ttf");
        RelativeLayout todo_parent = (RelativeLayout) findViewById(R.id.todo_parent);
        todo_parent.setBackgroundResource(R.drawable.blue_paper);

        titleSwitcher = (ViewSwitcher) findViewById(R.id.title_switcher);

        list = (LinearLayout) findViewById(R.id.list_layout);

        title = (TextView) findViewById(R.id.text_title);
        if (!Preferences.useDefaultFonts) {
            title.setTypeface(tf);
        }
        title.setPaintFlags(Paint.ANTI_ALIAS_FLAG
                | Paint.FAKE_BOLD_TEXT_FLAG);
        // The switcher's child 1 is the fixed title. Tapping it toggles the soft keyboard and goes
        // back to child 0, the title edit field.
        title.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(titleSwitcher.getDisplayedChild() == 1) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != mgr)
                        mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    titleSwitcher.showPrevious();
                }
            }
        });

        editTitle = (ToDoEditText) findViewById(R.id.edit_title);
        if (!Preferences.useDefaultFonts) {
            editTitle.setTypeface(tf);
        }
        editTitle.setPaintFlags(Paint.ANTI_ALIAS_FLAG
                | Paint.FAKE_BOLD_TEXT_FLAG);
        // Enter commits the typed title to the fixed label, using "TITLE" when the field is empty,
        // and switches to child 1. The event is consumed only for the Enter key-down.
        editTitle.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if(editTitle.getText().toString().compareTo("") == 0) {
                        title.setText("TITLE");
                    } else {
                        title.setText(editTitle.getText());
                    }
                    titleSwitcher.showNext();
                    b = true;
                }
                return b;
            }
        });
        // Tapping the edit field while it is shown commits its text to the label the same way
        // Enter does.
        editTitle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(titleSwitcher.getDisplayedChild() == 0) {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (null != mgr)
                        mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    if(editTitle.getText().toString().compareTo("") == 0) {
                        title.setText("TITLE");
                    } else {
                        title.setText(editTitle.getText());
                    }
                    titleSwitcher.showNext();
                }
            }
        });

        edit = (ToDoEditText) findViewById(R.id.edit_list);
        if (!Preferences.useDefaultFonts) {
            edit.setTypeface(tf);
        }
        edit.setPaintFlags(Paint.ANTI_ALIAS_FLAG
                | Paint.FAKE_BOLD_TEXT_FLAG);

        // Enter in the entry box adds the item through addButtonClick and consumes the key.
        edit.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    addButtonClick(v);
                    b = true;
                }
                return b;
            }
        });

        // Tapping the entry box first commits a title still being edited, so the header shows
        // text. This happens only when an InputMethodManager is available.
        edit.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (null != mgr) {
                    mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    if (titleSwitcher.getDisplayedChild() == 0) {
                        if(editTitle.getText().toString().compareTo("") == 0) {
                            title.setText("TITLE");
                        } else {
                            title.setText(editTitle.getText());
                        }
                        titleSwitcher.showNext();
                    }
                }
            }
        });

        // NEW_TODO defaults to true, so a first launch gets the tutorial instead of a fetch of
        // saved lists.
        firstRun = Preferences.prefs.getBoolean("NEW_TODO", true);
        if(firstRun){
            firstRun();
        } else {
            load();
        }
    }


    protected synchronized void addItem(CheckedItem checkedItem) {
        synchronized (todoList) {

            todoList.add(checkedItem);

            LayoutParams params = new LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

            final ToDoItemView item = (ToDoItemView) getLayoutInflater().inflate(R.layout.list_item, null);
            item.setItem(checkedItem);
            item.setText(checkedItem.text);
            // Applies the stored checked state through setItemChecked so the text colour matches,
            // because setItem only sets the check mark.
            item.setItemChecked(checkedItem.checked);
            item.setPadding(10, 10, 10, 10);
            item.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
            item.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    item.toggleChecked();
                    changed = true;
                }
            });

            // A long click gives a light vibration through Main's handler. The item's text goes
            // back into the entry box, and both the view and its CheckedItem are removed so the
            // user can edit it and add it again.
            item.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View v) {
                    Main.mHandler.sendEmptyMessage(Main.LIGHT_VIBRATE);
                    ToDoItemView item = (ToDoItemView) v;
                    edit.setText(item.item.text);
                    list.removeView(v);
                    todoList.remove(item.item);
                    changed = true;
                    return true;
                }
            });
            list.addView(item,0);
            edit.setText("");
        }
    }

    /**
     * Update the Note in Evernote.
     */
    public synchronized void save() {
        synchronized (todoList) {
            // Nothing is written here. The action is only registered with Evernote, and its checks
            // run when Evernote invokes it.
            Evernote.setSaveAction(new SaveAction() {

                public void save() {
                    if (!firstRun) {
                        // An empty list is never saved. Removing every item and then pausing
                        // leaves the stored note unchanged.
                        if (!todoList.isEmpty()) {
                            // A renamed title alone makes the list dirty.
                            if (editTitle.getText().toString().compareTo(startTitle) != 0) {
                                changed = true;
                            }
                            if (changed) {
                                Debugger.print("SAVING " + TITLE);
                                if (note != null) {
                                    note.setContent(Evernote.prepCheckString(todoList));
                                    note.setTitle(Evernote.createTitle(editTitle.getText().toString(), TITLE));
                                    Evernote.updateNote(note, TITLE);
                                } else {
                                    ToDoItem todo = new ToDoItem();
                                    todo.title = editTitle.getText().toString();
                                    if (todo.title.contentEquals("")) {
                                        todo.title = "TITLE";
                                    }
                                    todo.items = todoList;
                                    todo.members = new LinkedList<FamilyMember>();
                                    note = Evernote.createTodoNote(todo,true);
                                }
                                // Posts a news entry under the member name stored in preferences,
                                // which may be null.
                                Evernote.updateNews(TITLE, Preferences.prefs.getString("MEMBER_NAME", null));
                                changed = false;
                            }
                        }
                    } else {
                        // In tutorial mode the only persisted effect is leaving first-run mode on
                        // the next launch.
                        Preferences.edit.putBoolean("NEW_TODO", false);
                        Preferences.edit.commit();
                    }
                }
            });
        }
    }

    /**
     * Load the List of Notes from Evernote.
     */
    public synchronized void load(){

        synchronized (todoList) {
            // The progress dialog blocks the screen while the worker thread runs retrieveAllNotes.
            // Dismissing it from the worker triggers the listener, which opens the picker only
            // when at least one list exists.
            final ProgressDialog progress = ProgressDialog.show(this, "",
                    "Loading To-do Lists...", false);

            progress.setOnDismissListener(new OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    if (!notes.isEmpty()) {
                        launchNotesDialog();
                    }
                }
            });
            progress.show();

            final Runnable runner = new Runnable() {
                public void run() {
                    notes = Evernote.retrieveAllNotes(TITLE);
                    progress.dismiss();
                }
            };

            Thread thread = new Thread(runner);
            thread.start();
        }
    }

    /**
     * Replaces the screen with the picked note: it clears old items and views, and sets the label,
     * edit field and startTitle to the decoded title. It shows the fixed title, then adds each
     * decoded item.
     */
    private void loadNote(){
        if(note != null){
            todoList.clear();
            list.removeAllViews();

            String titleText = Evernote.decodeNoteTitle(note.getTitle());
            title.setText(titleText);
            editTitle.setText(titleText);
            startTitle = titleText;

            if(titleSwitcher.getDisplayedChild() == 0){
                titleSwitcher.showNext();
            }

            String content = note.getContent();
            List<CheckedItem> list = Evernote.decodeCheckString(content);
            for (CheckedItem item : list) {
                addItem(item);
            }

        }
    }

    private void launchNotesDialog() {
        NotesDialog notesDialog = new NotesDialog(this, notes, NotesDialog.TO_DO_NOTE);
        notesDialog.setOnNotePickedListener(new OnNotePickedListener() {
            public void notePicked(Note mNote) {
                // A null pick resets to tutorial mode, dropping the current note and items.
                if (mNote == null) {
                    // The list on screen makes way for the tutorial.
                    todoList.clear();
                    list.removeAllViews();
                    note = null;
                    firstRun = true;
                    firstRun();
                } else {
                    note = mNote;
                    loadNote();
                }
            }
        });
        // Cancelling leaves a blank list titled "TITLE" with no note. startTitle matches and
        // changed is false, so nothing is saved until the user edits.
        notesDialog.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                title.setText("TITLE");
                editTitle.setText("TITLE");
                todoList.clear();
                list.removeAllViews();
                startTitle = "TITLE";
                note = null;
                changed = false;
            }
        });
        notesDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every time the screen leaves the foreground, a save action is queued.
        save();
    }

    public void addButtonClick(View v){
        // changed is set even for blank input. Whitespace-only text such as "  " adds nothing,
        // while other text is stored untrimmed.
        changed = true;
        if(edit.getText().toString().trim().compareTo("") != 0){
            addItem(new CheckedItem(edit.getText().toString(),false));
        }
    }

    public void notesButtonClick(View v){
        // The first press in tutorial mode clears the flag, wipes the tutorial and blank title,
        // and fetches the saved lists.
        if (firstRun) {
            firstRun = false;
            Preferences.edit.putBoolean("NEW_TODO", false);
            Preferences.edit.commit();

            todoList.clear();
            list.removeAllViews();
            String titleText = "";
            title.setText(titleText);
            editTitle.setText(titleText);
            startTitle = titleText;

            load();
        } else {
            // Otherwise the current list's save action is registered before Evernote.save runs on
            // a worker thread. The picker opens only after that dismisses the progress dialog.
            final ProgressDialog progress = ProgressDialog.show(this, "",
                    "Saving Note...", false);

            progress.setOnDismissListener(new OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                    launchNotesDialog();
                }
            });
            progress.show();

            final Runnable runner = new Runnable() {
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

    public void trashButtonClick(View v){
        // In tutorial mode there is no note to delete, so only a message appears.
        if (firstRun){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("This will delete To-do Lists");
            alert.show();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Would you like to delete this list?");
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // A list never saved has no note, so only the screen is cleared.
                    if (note != null) {
                        Evernote.deleteNote(note,TITLE);
                    }
                    note = null;
                    editTitle.setText("TITLE");
                    title.setText("TITLE");
                    todoList.clear();
                    list.removeAllViews();
                    // Returns the header to the title edit field for the next list.
                    if (titleSwitcher.getDisplayedChild() == 1) {
                        titleSwitcher.showPrevious();
                    }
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

    public void newButtonClick(View v){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Would you like to create a new note?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                final ProgressDialog progress = ProgressDialog.show(ToDoList.this, "",
                        "Saving Note...", false);
                progress.setOnDismissListener(new OnDismissListener(){
                    public void onDismiss(DialogInterface dialog) {
                        if (firstRun) {
                            Preferences.edit.putBoolean("NEW_TODO", false);
                            Preferences.edit.commit();
                            firstRun = false;
                        }
                        editTitle.setText("TITLE");
                        title.setText("TITLE");
                        startTitle = "TITLE";
                        todoList.clear();
                        list.removeAllViews();
                        note = null;
                    }
                });
                progress.show();

                // save() queues this list's action, then Evernote.save runs on the worker thread,
                // away from the UI thread.
                final Runnable runner = new Runnable() {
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

    /**
     * Loads the built-in tutorial entries, all unchecked, into the list.
     */
    public synchronized void firstRun(){
        synchronized (todoList) {

            // Decodes the tutorial through the same ENML parser used for saved notes.
            List<CheckedItem> list = Evernote.decodeCheckString(
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                    "<en-note>" +
                    "<div><en-todo></en-todo>Welcome to the To-Do List!</div>" +
                    "<div><en-todo></en-todo>Select the box above and type the item you wish to add.</div>" +
                    "<div><en-todo></en-todo>Press Return or the + Symbol to add the item to your list.</div>" +
                    "<div><en-todo></en-todo>Tap an item to cross it off.</div>" +
                    "<div><en-todo></en-todo>Tap it again to un-cross it.</div>" +
                    "<div><en-todo></en-todo>Long click an item to remove and edit it.</div>" +
                    "<div><en-todo></en-todo>Select the Lifted Corner to create a new list.</div>" +
                    "<div><en-todo></en-todo>Select the Trash Can to delete the selected list.</div>" +
                    "<div><en-todo></en-todo>Create a new note or select the notes icon next to the + to load all lists if they exist to get started.</div>" +
                    "</en-note>");

            // Adding in reverse counters addItem's insert-at-top. Entries A, B, C are added as C,
            // B, A, so they read A, B, C from the top.
            for (int i = list.size()-1; i >= 0; i--) {
                addItem(list.get(i));
            }
        }
    }
}
