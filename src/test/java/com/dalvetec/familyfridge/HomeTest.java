package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J1 start and home screen, J2 create or join a fridge, J3 home icons.
 */
public class HomeTest extends FridgeTest {

	static final int W = Start.W, H = Start.H;

	@Test
	public void startOpensLoginAndDrawsTheFridge() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Connecting to Fridge...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Intent login = Start.waitForStartedActivity(main);
		assertEquals(LogIn2.class.getName(), login.getComponent().getClassName());

		Bitmap home = BitmapFactory.decodeFile(Start.drawHome(main, "target/screens/home.png"));
		int fridge = home.getPixel(W / 2, H / 4);
		assertNotEquals(fridge, home.getPixel(W / 2, H / 10));
		int[][] icons = {{W / 2, 13 * H / 14}, {W / 4, 2 * H / 7}, {3 * W / 4, 2 * H / 7}, {W / 4, H / 2},
				{3 * W / 4, H / 2}, {W / 4, 5 * H / 7}, {3 * W / 4, 5 * H / 7}};
		for (int[] icon : icons) assertNotEquals(fridge, home.getPixel(icon[0], icon[1]));
		assertTrue(((TextView) main.findViewById(R.id.debugger)).getText().toString().startsWith("DEBUGGER"));
	}

	@Test
	public void createThenJoinRecordsEachMemberOnce() throws Exception {
		String fridge = newFridgeName();
		startLoggedIn(fridge, "pw", "sesame", "Ann");
		assertToast("Connected.");
		assertEquals("[Ann]", Evernote.decodeFamilyTree(Evernote.getTextNote("FamilyTree", "").getContent()).members.toString());

		prefs().edit().clear().commit();
		startLoggedIn(fridge, "", "sesame", "Bob");
		prefs().edit().clear().commit();
		startLoggedIn(fridge, "", "sesame", "Bob");
		assertEquals("[Ann, Bob]", Evernote.decodeFamilyTree(Evernote.getTextNote("FamilyTree", "").getContent()).members.toString());
	}

	@Test
	public void loginAnswersAndEmptyFields() throws Exception {
		String fridge = newFridgeName();
		main = Robolectric.buildActivity(Main.class).setup().get();
		Intent login = Start.waitForStartedActivity(main);

		LogIn2 empty = logIn(login, "", "pw", "s", "Ann");
		screen(empty.getWindow().getDecorView(), "login");
		assertFalse(empty.isFinishing());
		assertToast("Please enter a fridge name.");
		logIn(login, fridge, "", "s", "Ann");
		assertToast("There was an error logging in. Please try again.");
		LogIn2 create = logIn(login, fridge, "pw", "", "Ann");
		assertToast("Please enter a secret.");
		type(create, R.id.edit_secret, "s");
		type(create, R.id.edit_password, "");
		create.findViewById(R.id.login_button).performClick();
		assertToast("Please enter a password.");
		logIn(login, fridge, "pw", "s", "");
		assertToast("Please enter your first name.");
		assertTrue(logIn(login, fridge, "pw", "s", "Ann").isFinishing());
		assertFalse(logIn(login, fridge, "pw2", "t", "Bob").isFinishing());
		assertToast("Fridge name has already been taken. Try another.");
		logIn(login, fridge, "", "wrong", "Bob");
		assertToast("Invalid secret.");

		LogIn2 back = logIn(login, fridge, "", "wrong", "Bob");
		back.onBackPressed();
		shadowOf(main).receiveResult(login, shadowOf(back).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void iconsOpenOnTapMoveOnDragAndKeepTheirPlace() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "s", "Ann");
		MainView view = main.findViewById(R.id.main_view);
		Start.drawHome(main, "target/screens/home-start.png");

		// a swipe on empty fridge space, then a tap on the to-do icon
		touch(view, W / 2, H / 2, W / 2, H / 2 + 200);
		touch(view, 3 * W / 4, H / 2, 3 * W / 4, H / 2);
		assertEquals(ToDoList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// a drag of the gallery icon past the top is kept below the separator
		touch(view, W / 4, 5 * H / 7, W / 4, 0);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(W / 4, prefs().getInt("GALLERY_X", -1));
		int panelH = H / 5;
		assertEquals(H / 10 + 4 + panelH / 2, prefs().getInt("GALLERY_Y", -1));
		// and to the right edge, kept inside the screen
		touch(view, W / 4, H / 10 + 4 + panelH / 2, W + 100, H + 100);
		assertEquals(W - panelH / 2, prefs().getInt("GALLERY_X", -1));
		assertEquals(H - panelH / 2, prefs().getInt("GALLERY_Y", -1));

		// the next start draws it there: a tap at the new place opens the gallery
		Main next = Robolectric.buildActivity(Main.class).setup().get();
		MainView nextView = next.findViewById(R.id.main_view);
		Start.drawHome(next, "target/screens/home-moved.png");
		touch(nextView, prefs().getInt("GALLERY_X", -1), prefs().getInt("GALLERY_Y", -1),
				prefs().getInt("GALLERY_X", -1), prefs().getInt("GALLERY_Y", -1));
		assertEquals(Gallery.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A press, one move and a release, applied on the next frame as the render thread does.
	 */
	static void touch(MainView view, int x, int y, int toX, int toY) throws Exception {
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
		view.onDraw(new android.graphics.Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
		idle();
	}
}
