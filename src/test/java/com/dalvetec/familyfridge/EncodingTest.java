/*
 * Round-trips the note bodies that Evernote writes and reads back. It checks that text,
 * checkmarks, members and positions survive the trip, and that bodies without items decode to
 * empty lists. It also checks how a note title names its members.
 */
package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The note bodies that Evernote writes and reads back: check lists, news, family tree, alphabet
 * and text notes.
 */
public class EncodingTest extends FridgeTest {

	@Test
	public void checkListsKeepTextAndCheckmarks() {
		// The ampersand checks that a markup character inside an item survives the round trip.
		List<CheckedItem> items = Arrays.asList(new CheckedItem("Milk", false), new CheckedItem("Eggs & ham", true));
		List<CheckedItem> read = Evernote.decodeCheckString(Evernote.prepCheckString(items));
		assertEquals("[Milk, Eggs & ham]", read.toString());
		assertFalse(read.get(0).checked);
		assertTrue(read.get(1).checked);
		// a heading after the checkbox is left out of the item
		assertEquals("Soap", Evernote.decodeCheckString("<div><en-todo checked=\"true\"></en-todo>Soap</h1></div>").get(0).text);
		// A body with no items decodes to an empty list, not to null.
		assertTrue(Evernote.decodeCheckString("<html></html>").isEmpty());
	}

	@Test
	public void newsFamilyTreeAndTextNotesRoundTrip() {
		News ann = new News("Ann");
		News bob = new News("Bob");
		bob.add("GroceryList");
		bob.add("ToDoLists");
		List<News> news = Evernote.decodeNews(Evernote.prepNews(Arrays.asList(ann, bob)));
		assertEquals("Ann", news.get(0).name());
		// A member with no news still comes back, with an empty list.
		assertEquals(0, news.get(0).size());
		assertEquals("[GroceryList, ToDoLists]", news.get(1).newsList.toString());
		assertTrue(Evernote.decodeNews("<html></html>").isEmpty());

		Family family = new Family(new LinkedList<>(Arrays.asList("Ann", "Bob")));
		assertEquals("[Ann, Bob]", Evernote.decodeFamilyTree(Evernote.prepFamilyTree(family)).members.toString());
		assertEquals("line one\nline two", Evernote.decodeStickyContent(Evernote.prepString("line one\nline two")));
		// A trailing empty string is kept as an item of its own.
		assertEquals("[Milk, Eggs, ]", Evernote.decodeString(Evernote.prepString(Arrays.asList("Milk", "Eggs", ""))).toString());
	}

	@Test
	public void membersNamedInATitle() throws Exception {
		// Names inside the parentheses are split on spaces, and the trailing space adds no empty
		// name.
		assertEquals("[Ann, Bob]", Evernote.decodeNoteMembers("ToDoLists-Chores(Ann Bob )").toString());
		// a fridge without its family tree yet has no one for ALL
		String fridge = newFridgeName();
		// ALL needs a logged-in session, so the preferences are filled and the fridge is created
		// first. With no family tree saved yet, ALL then names nobody.
		Preferences.prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		Preferences.prefs.edit().putString("FRIDGE_NAME", fridge).putString("PASSWORD", "pw").putString("SECRET", "s").commit();
		assertEquals("Successful", Evernote.authenticate(RuntimeEnvironment.getApplication(), fridge, "pw", "s", "Ann"));
		assertTrue(Evernote.decodeNoteMembers("ToDoLists-Chores(ALL)").isEmpty());
	}

	@Test
	public void alphabetKeepsLettersAndTheSendersScreen() {
		Camera.w = 720;
		Camera.h = 1280;
		Letter2 b = new Letter2(Letter2._B, RuntimeEnvironment.getApplication().getResources());
		b.x = 12.5f;
		b.y = 40f;
		// The alphabet body carries the sender's screen size, which decoding puts into
		// Alphabet.otherW and otherH. Letter positions come back unscaled.
		List<Letter2> read = Evernote.decodeAlphabetString(Evernote.prepAlphabetString(Arrays.asList(b)),
				RuntimeEnvironment.getApplication().getResources());
		assertEquals(720f, Alphabet.otherW, 0);
		assertEquals(1280f, Alphabet.otherH, 0);
		assertEquals(1, read.size());
		assertEquals(Letter2._B, read.get(0).type);
		assertEquals(12.5f, read.get(0).x, 0);
		assertEquals(40f, read.get(0).y, 0);
	}
}
