package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

public class NotesDialog extends AlertDialog {

    private Context context;
    private List<NoteMetadata> noteList;
    private int type;
    /**
     * Any type other than TO_DO_NOTE is built as a text note list.
     */
    public static final int TO_DO_NOTE = 0, TEXT_NOTE = 1;
    private OnNotePickedListener listener;

    protected NotesDialog(Context context, List<NoteMetadata> noteList, int type) {
        super(context);
        this.context = context;
        this.noteList = noteList;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.notes_view);

        LinearLayout scroll = (LinearLayout) findViewById(R.id.notes_scroll);
        // Clears whatever the layout put in the container, so only the entries built here show.
        scroll.removeAllViews();
        // n is final so each click listener keeps its own entry's metadata.
        for (final NoteMetadata n : noteList) {
            if (type == TO_DO_NOTE) {
                // The title shown comes from Evernote.decodeNoteTitle, not straight from the
                // metadata field.
                ToDoNoteView note = new ToDoNoteView(context, Evernote.decodeNoteTitle(n));
                note.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            // The full note is fetched only when an entry is clicked, not while
                            // the list is built.
                            listener.notePicked(Evernote.getNote(n));
                        }
                        dismiss();
                    }
                });
                scroll.addView(note);
            } else {
                TextNoteView note = new TextNoteView(context, Evernote.decodeNoteTitle(n));
                note.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.notePicked(Evernote.getNote(n));
                        }
                        dismiss();
                    }
                });
                scroll.addView(note);
            }
        }

        if (type == TO_DO_NOTE) {
            ToDoNoteView note = new ToDoNoteView(context, "Help Me!");
            note.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        // null marks the help choice, so listeners must handle a null note.
                        listener.notePicked(null);
                    }
                    dismiss();
                }
            });
            scroll.addView(note);
        } else {
            TextNoteView note = new TextNoteView(context, "Help Me!");
            note.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.notePicked(null);
                    }
                    dismiss();
                }
            });
            scroll.addView(note);
        }

    }

    public void setOnNotePickedListener(OnNotePickedListener l) {
        listener = l;
    }

    public interface OnNotePickedListener {

        /**
         * Gets the chosen note, or null when the "Help Me!" entry was picked.
         */
        public void notePicked(Note note);
    }
}
