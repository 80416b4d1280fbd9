/*
 * Drives the to-do list, grocery list and text note screens as a logged-in member and checks both
 * what they show and the notes they leave in Evernote. Each test opens an activity with open, acts
 * on it through the helpers at the end (click, enter, yes, pickerOf), then ends it with leave,
 * which saves. The stored notes are then read back and compared as raw markup. Later opens in the
 * same test pick the saved note from the picker dialog, so each step relies on the saves made
 * before it.
 */
package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * To-do lists, grocery list, barcode on the grocery list, text notes.
 */
public class ListsTest extends FridgeTest {

	@Test
	public void toDoListsAddCrossEditSavePickAndDelete() throws Exception {
		// The third argument is the secret, as the settings test in ServiceTest shows by reading
		// it back as a summary.
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		ActivityController<ToDoList> first = open(ToDoList.class);
		ToDoList todo = first.get();
		LinearLayout list = todo.findViewById(R.id.list_layout);
		// A first visit shows nine tutorial rows, with the welcome line on top.
		assertEquals(9, list.getChildCount());
		assertEquals("Welcome to the To-Do List!", text(list, 0));
		screen(todo.getWindow().getDecorView(), "todo-tutorial");

		// With nothing saved yet, the Notes button only clears the tutorial, which leaves an empty
		// list to type into.
		click(todo, R.id.notes_button);
		waitForDialogs();
		assertEquals(0, list.getChildCount());
		// enter types the text and presses Enter, which adds a row. type leaves the text in the
		// box, so Eggs is added by the add button instead. The blank entry adds nothing, which
		// gives three rows. New rows go on top: Bread, Eggs, Milk.
		enter(todo, R.id.edit_list, "Milk");
		type(todo, R.id.edit_list, "Eggs");
		click(todo, R.id.add_button);
		enter(todo, R.id.edit_list, "   ");
		enter(todo, R.id.edit_list, "Bread");
		assertEquals(3, list.getChildCount());
		assertEquals("Bread", text(list, 0));

		// Row 1 is Eggs, and a click checks it. A long click on Bread takes it out of the list and
		// puts it back into the input box, which leaves Eggs and Milk.
		list.getChildAt(1).performClick();
		assertTrue(((ToDoItemView) list.getChildAt(1)).isItemChecked());
		list.getChildAt(0).performLongClick();
		assertEquals("Bread", ((EditText) todo.findViewById(R.id.edit_list)).getText().toString());
		assertEquals(2, list.getChildCount());
		// An empty title falls back to the word TITLE, and a click on the title opens it for
		// editing again.
		enter(todo, R.id.edit_title, "");
		assertEquals("TITLE", ((TextView) todo.findViewById(R.id.text_title)).getText().toString());
		todo.findViewById(R.id.text_title).performClick();
		enter(todo, R.id.edit_title, "Chores");
		assertEquals(1, ((ViewSwitcher) todo.findViewById(R.id.title_switcher)).getDisplayedChild());
		screen(todo.getWindow().getDecorView(), "todo-list");
		leave(first);

		// The stored markup lists the rows oldest first, the reverse of the screen, with Eggs
		// checked. Bread, still in the input box, is not saved.
		List<NoteMetadata> lists = Evernote.retrieveAllNotes(ToDoList.TITLE);
		assertEquals(1, lists.size());
		assertEquals("Chores", lists.get(0).title);
		assertEquals("<html><div><en-todo></en-todo>Milk</div><div><en-todo checked=\"true\"></en-todo>Eggs</div></html>",
				Evernote.getNote(lists.get(0)).getContent());
		// Each save also puts the member's name into the News note.
		assertTrue(Evernote.getTextNote("News", "").getContent().contains("<div>#Ann</div>"));

		ActivityController<ToDoList> second = open(ToDoList.class);
		todo = second.get();
		list = todo.findViewById(R.id.list_layout);
		waitForDialogs();
		// The picker holds the saved list plus one more entry; entry 0 loads Chores with its two
		// rows.
		LinearLayout picker = pickerOf();
		assertEquals(2, picker.getChildCount());
		picker.getChildAt(0).performClick();
		assertEquals(2, list.getChildCount());
		assertEquals("Chores", ((TextView) todo.findViewById(R.id.text_title)).getText().toString());
		enter(todo, R.id.edit_list, "Soap");
		leave(second);
		// Saving again updates the picked note instead of adding a second one.
		lists = Evernote.retrieveAllNotes(ToDoList.TITLE);
		assertEquals(1, lists.size());
		assertTrue(Evernote.getNote(lists.get(0)).getContent().contains("Soap"));

		ActivityController<ToDoList> third = open(ToDoList.class);
		todo = third.get();
		waitForDialogs();
		pickerOf().getChildAt(0).performClick();
		// Help Me! over a loaded list shows the tutorial alone
		click(todo, R.id.notes_button);
		waitForDialogs();
		// Entry 1 of the picker is the tutorial, nine rows again.
		pickerOf().getChildAt(1).performClick();
		assertEquals(9, ((LinearLayout) todo.findViewById(R.id.list_layout)).getChildCount());
		click(todo, R.id.notes_button);
		waitForDialogs();
		pickerOf().getChildAt(0).performClick();
		// New, once confirmed, empties the list. Trash, once confirmed, deletes the picked note,
		// and what is typed afterwards is saved as a new note on leaving.
		click(todo, R.id.new_button);
		yes();
		waitForDialogs();
		assertEquals(0, ((LinearLayout) todo.findViewById(R.id.list_layout)).getChildCount());
		click(todo, R.id.notes_button);
		waitForDialogs();
		pickerOf().getChildAt(0).performClick();
		click(todo, R.id.trash_button);
		yes();
		assertTrue(Evernote.retrieveAllNotes(ToDoList.TITLE).isEmpty());
		enter(todo, R.id.edit_title, "Errands");
		enter(todo, R.id.edit_list, "Post");
		leave(third);
		lists = Evernote.retrieveAllNotes(ToDoList.TITLE);
		assertEquals(1, lists.size());
		assertEquals("Errands", lists.get(0).title);

		// an edit saved through the Notes button, the list picked again and left as it is: what
		// another member added meanwhile stays
		ActivityController<ToDoList> fourth = open(ToDoList.class);
		todo = fourth.get();
		waitForDialogs();
		pickerOf().getChildAt(0).performClick();
		enter(todo, R.id.edit_list, "Stamps");
		click(todo, R.id.notes_button);
		waitForDialogs();
		pickerOf().getChildAt(0).performClick();
		// Another member's change is imitated by appending a Tea row to the stored note while this
		// activity still holds the copy it loaded.
		Note other = Evernote.getNote(lists.get(0));
		other.setContent(other.getContent().replace("</html>", "<div><en-todo></en-todo>Tea</div></html>"));
		Evernote.updateNote(other, ToDoList.TITLE);
		leave(fourth);
		// Stamps coming before Tea shows that the Notes button saved Stamps first and that leaving
		// wrote nothing over the later change.
		assertTrue(Evernote.getNote(lists.get(0)).getContent().contains("Stamps</div><div><en-todo></en-todo>Tea"));
	}

	@Test
	public void groceryListTutorialCartNewListAndReload() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		ActivityController<GroceryList> first = open(GroceryList.class);
		GroceryList grocery = first.get();
		LinearLayout list = grocery.findViewById(R.id.list_layout);
		assertEquals("Welcome to the Grocery List!", text(list, 0));
		screen(grocery.getWindow().getDecorView(), "grocery-tutorial");
		// On a first visit New offers to load the current grocery list. With none saved yet, yes
		// leaves an empty list.
		click(grocery, R.id.new_button);
		assertEquals("Would you like to load the current grocery list if one exists?", messageOf(latestAlert()));
		yes();
		waitForDialogs();
		assertEquals(0, list.getChildCount());

		enter(grocery, R.id.edit_list, "Apples");
		enter(grocery, R.id.edit_list, "Pears");
		enter(grocery, R.id.edit_list, "Plums");
		// Checking rows 0 and 2 and confirming checkout removes those two, so the middle item,
		// Pears, is all that is left.
		list.getChildAt(0).performClick();
		list.getChildAt(2).performClick();
		click(grocery, R.id.checkout_button);
		yes();
		assertEquals(1, list.getChildCount());
		assertEquals("Pears", text(list, 0));
		leave(first);
		// Leaving stores the grocery note's GUID in preferences, and the save reaches News as a
		// to-do save does.
		assertNotNull(prefs().getString("GROCERY_GUID", null));
		assertTrue(Evernote.getTextNote("News", "").getContent().contains("<div>#Ann</div>"));

		// The second visit loads the saved list by itself, with no picker.
		ActivityController<GroceryList> second = open(GroceryList.class);
		waitForDialogs();
		list = second.get().findViewById(R.id.list_layout);
		assertEquals(1, list.getChildCount());
		assertEquals("Pears", text(list, 0));
		// Once a list exists, New asks to start a new one instead. After yes, the note that
		// GROCERY_GUID points to holds only Figs, so Pears did not carry over.
		click(second.get(), R.id.new_button);
		assertEquals("Would you like to create a new grocery list?", messageOf(latestAlert()));
		yes();
		enter(second.get(), R.id.edit_list, "Figs");
		leave(second);
		assertEquals("<html><div><en-todo></en-todo>Figs</div></html>",
				Evernote.getNote(prefs().getString("GROCERY_GUID", null), GroceryList.class.getSimpleName()).getContent());
	}

	@Test
	public void scannedCodeIsLookedUpIntoTheInputBox() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		GroceryList grocery = open(GroceryList.class).get();
		EditText edit = grocery.findViewById(R.id.edit_list);
		// Scan hands off to the barcode scanner app through its SCAN intent.
		click(grocery, R.id.scan_button);
		Intent scan = shadowOf(grocery).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

		// A cancelled scan with no data is ignored, and a code with no match leaves the box empty.
		// A known code puts the product's name in the input box, not in the list, which still
		// shows the nine tutorial rows.
		grocery.onActivityResult(195543262, Activity.RESULT_CANCELED, null);
		scan(grocery, "0000000000000");
		assertEquals("", edit.getText().toString());
		scan(grocery, "0012345678905");
		assertEquals("Organic Whole Milk, 1 Gallon", edit.getText().toString());
		assertEquals(9, ((LinearLayout) grocery.findViewById(R.id.list_layout)).getChildCount());
	}

	@Test
	public void textNotesKeepTheirLines() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		ActivityController<TextNote> first = open(TextNote.class);
		TextNote note = first.get();
		EditText edit = note.findViewById(R.id.edit_list);
		assertTrue(edit.getText().toString().startsWith("Type any message"));
		screen(note.getWindow().getDecorView(), "textnote-welcome");
		click(note, R.id.notes_button);
		waitForDialogs();
		enter(note, R.id.edit_title, "Recipe");
		// setText is used rather than enter, so no Enter key is sent and the line breaks stay as
		// typed.
		edit.setText("one\ntwo\nthree");
		leave(first);

		ActivityController<TextNote> second = open(TextNote.class);
		note = second.get();
		waitForDialogs();
		// Reopening and picking entry 0 restores both the body, with its line breaks, and the
		// title.
		pickerOf().getChildAt(0).performClick();
		assertEquals("one\ntwo\nthree", ((EditText) note.findViewById(R.id.edit_list)).getText().toString());
		assertEquals("Recipe", ((TextView) note.findViewById(R.id.text_title)).getText().toString());
		((EditText) note.findViewById(R.id.edit_list)).setText("one\ntwo\nthree\nfour");
		leave(second);
		// There is still one note after the second save. decodeStickyContent turns the stored
		// markup back into the four lines.
		List<NoteMetadata> notes = Evernote.retrieveAllNotes(TextNote.TITLE);
		assertEquals(1, notes.size());
		assertEquals("one\ntwo\nthree\nfour", Evernote.decodeStickyContent(Evernote.getNote(notes.get(0)).getContent()));

		TextNote third = open(TextNote.class).get();
		waitForDialogs();
		pickerOf().getChildAt(0).performClick();
		click(third, R.id.trash_button);
		yes();
		assertTrue(Evernote.retrieveAllNotes(TextNote.TITLE).isEmpty());
		((EditText) third.findViewById(R.id.edit_list)).setText("again");
		click(third, R.id.new_button);
		yes();
		waitForDialogs();
		assertEquals("", ((EditText) third.findViewById(R.id.edit_list)).getText().toString());
		notes = Evernote.retrieveAllNotes(TextNote.TITLE);
		assertEquals(1, notes.size());
		assertEquals("again", Evernote.decodeStickyContent(Evernote.getNote(notes.get(0)).getContent()));
	}

	/**
	 * Hands onActivityResult a result shaped as the scanner returns it, with the code and an
	 * EAN_13 format, under the same request code as the cancelled call in the test.
	 */
	static void scan(GroceryList grocery, String code) throws InterruptedException {
		Intent result = new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13");
		grocery.onActivityResult(195543262, Activity.RESULT_OK, result);
		waitForDialogs();
	}

	/**
	 * Rows are read as TextView, so every child of list_layout must be one; to-do and grocery rows
	 * both pass this cast.
	 */
	static String text(LinearLayout list, int i) {
		return ((TextView) list.getChildAt(i)).getText().toString();
	}

	/**
	 * Clicks the view with this id in the activity, then calls idle before returning.
	 */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Only the key-down of Enter is dispatched, with no key-up. The activities act on it to add a
	 * row or to set the title.
	 */
	static void enter(Activity activity, int id, String text) {
		View edit = activity.findViewById(id);
		((EditText) edit).setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	/**
	 * Presses the positive button of the most recent dialog.
	 */
	static void yes() {
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The picker is the notes_scroll layout inside the latest dialog. Each child is one entry,
	 * with the saved note at index 0 in these tests.
	 */
	static LinearLayout pickerOf() {
		return latestAlert().findViewById(R.id.notes_scroll);
	}
}
