/*
 * Tests the start-up flow and the home screen. This covers Main's connecting dialog and login,
 * creating and joining a fridge, and each answer the login form gives. It also checks that home
 * icons open a screen on a tap, and move and keep their place on a drag. The last test covers the
 * animation curves from the interpolators package. touch plays a press, one move and a release,
 * then draws one frame so the view applies them.
 */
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

import com.drabelio.custom.anim.interpolators.AnticipateInterpolator;
import com.drabelio.custom.anim.interpolators.CircleInterpolator;
import com.drabelio.custom.anim.interpolators.CustomBezierInterpolator;
import com.drabelio.custom.anim.interpolators.DecelAccelInterpolator;
import com.drabelio.custom.anim.interpolators.Interpolator;
import com.drabelio.custom.anim.interpolators.LinearInterpolator;
import com.drabelio.custom.anim.interpolators.MirrorInterpolator;
import com.drabelio.custom.anim.interpolators.OvershootInterpolator;
import com.drabelio.custom.anim.interpolators.RubberbandInInterpolator;
import com.drabelio.custom.anim.interpolators.RubberbandInterpolator;
import com.drabelio.custom.anim.interpolators.RubberbandOutInterpolator;
import com.drabelio.custom.anim.interpolators.SmoothAccelInterpolator;

import custom.utils.Point;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start and home screen, creating or joining a fridge, home icons.
 */
public class HomeTest extends FridgeTest {

	static final int W = Start.W, H = Start.H;

	/**
	 * With no saved fridge, Main shows a connecting dialog and opens LogIn2. The drawn home screen
	 * is then sampled for the fridge body, its top strip and seven icon centres.
	 */
	@Test
	public void startOpensLoginAndDrawsTheFridge() throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Connecting to Fridge...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		Intent login = Start.waitForStartedActivity(main);
		assertEquals(LogIn2.class.getName(), login.getComponent().getClassName());

		Bitmap home = BitmapFactory.decodeFile(Start.drawHome(main, "target/screens/home.png"));
		int fridge = home.getPixel(W / 2, H / 4);
		// The top strip at H/10 differs in colour from the fridge body sampled at H/4.
		assertNotEquals(fridge, home.getPixel(W / 2, H / 10));
		// The settings icon sits low in the middle. The other six form two columns, a quarter and
		// three quarters across, at 2/7, 1/2 and 5/7 of the height.
		int[][] icons = {{W / 2, 13 * H / 14}, {W / 4, 2 * H / 7}, {3 * W / 4, 2 * H / 7}, {W / 4, H / 2},
				{3 * W / 4, H / 2}, {W / 4, 5 * H / 7}, {3 * W / 4, 5 * H / 7}};
		for (int[] icon : icons) assertNotEquals(fridge, home.getPixel(icon[0], icon[1]));
		assertTrue(((TextView) main.findViewById(R.id.debugger)).getText().toString().startsWith("DEBUGGER"));
	}

	/**
	 * Creating the fridge records Ann in the family tree. Joining twice as Bob still records him
	 * only once.
	 */
	@Test
	public void createThenJoinRecordsEachMemberOnce() throws Exception {
		String fridge = newFridgeName();
		startLoggedIn(fridge, "pw", "sesame", "Ann");
		assertToast("Connected.");
		assertEquals("[Ann]", Evernote.decodeFamilyTree(Evernote.getTextNote("FamilyTree", "").getContent()).members.toString());

		// Clearing the preferences forgets the login, so the next startLoggedIn goes through the
		// login screen again.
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
		// Joining a fridge that doesn't exist yet fails with the general error.
		logIn(login, fridge, "", "s", "Ann");
		assertToast("There was an error logging in. Please try again.");
		LogIn2 create = logIn(login, fridge, "pw", "", "Ann");
		assertToast("Please enter a secret.");
		// The create form is reused with the secret now filled and the password emptied, so only
		// the password is missing.
		type(create, R.id.edit_secret, "s");
		type(create, R.id.edit_password, "");
		create.findViewById(R.id.login_button).performClick();
		assertToast("Please enter a password.");
		logIn(login, fridge, "pw", "s", "");
		assertToast("Please enter your first name.");
		// The first complete create succeeds, and a second create with the same name is refused.
		assertTrue(logIn(login, fridge, "pw", "s", "Ann").isFinishing());
		assertFalse(logIn(login, fridge, "pw2", "t", "Bob").isFinishing());
		assertToast("Fridge name has already been taken. Try another.");
		// Joining with the wrong secret is refused.
		logIn(login, fridge, "", "wrong", "Bob");
		assertToast("Invalid secret.");

		LogIn2 back = logIn(login, fridge, "", "wrong", "Bob");
		// Backing out of the login hands Main a result that makes Main finish.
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
		// The swipe opens nothing, so the next started activity is the one from the tap, which
		// also vibrates for 50 ms.
		touch(view, 3 * W / 4, H / 2, 3 * W / 4, H / 2);
		assertEquals(ToDoList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// a drag of the gallery icon past the top is kept below the separator
		touch(view, W / 4, 5 * H / 7, W / 4, 0);
		// The drag opens nothing. x stays at W/4, while y is held at H/10 + 4 + panelH/2, where
		// panelH = H/5, which keeps the icon's centre half a panel below the separator.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(W / 4, prefs().getInt("GALLERY_X", -1));
		int panelH = H / 5;
		assertEquals(H / 10 + 4 + panelH / 2, prefs().getInt("GALLERY_Y", -1));
		// and to the right edge, kept inside the screen
		touch(view, W / 4, H / 10 + 4 + panelH / 2, W + 100, H + 100);
		// Past the bottom-right corner, the centre is kept half a panel from each edge: at W -
		// panelH/2 and H - panelH/2.
		assertEquals(W - panelH / 2, prefs().getInt("GALLERY_X", -1));
		assertEquals(H - panelH / 2, prefs().getInt("GALLERY_Y", -1));

		// the next start draws it there: a tap at the new place opens the gallery
		Main next = Robolectric.buildActivity(Main.class).setup().get();
		// A new Main reads the stored place, so a tap there opens the gallery.
		MainView nextView = next.findViewById(R.id.main_view);
		Start.drawHome(next, "target/screens/home-moved.png");
		touch(nextView, prefs().getInt("GALLERY_X", -1), prefs().getInt("GALLERY_Y", -1),
				prefs().getInt("GALLERY_X", -1), prefs().getInt("GALLERY_Y", -1));
		assertEquals(Gallery.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());

		// the settings icon sits low, below where a dragged icon may go: a tap on it still opens
		touch(nextView, W / 2, 13 * H / 14, W / 2, 13 * H / 14);
		// The lowest a dragged icon's centre may go is H - H/10 = 0.9H. The settings icon, at
		// 13H/14 (about 0.93H), lies below that.
		assertEquals(Preferences.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * interpolate takes the change, the elapsed time and the duration. These cases check a
	 * negative change, reversal, time in either unit, and the constructor text each curve rebuilds
	 * itself from.
	 */
	@Test
	public void animationCurvesRunBothWaysForAnyChangeAndTime() {
		// a fall of ten runs as a rise of ten turned over, and reversed from the change back to 0
		assertEquals(-10, new AnticipateInterpolator(1.2f).interpolate(-10, 100, 100), 0.01);
		// At 29 of 100, the anticipate curve of a fall of ten sits at +2: it moves the other way
		// first, then ends at -10.
		assertEquals(2, new AnticipateInterpolator(1.2f).interpolate(-10, 29, 100), 0.1);
		assertEquals(-10, new AnticipateInterpolator(1.2f).reverse().interpolate(-10, 0, 100), 0.01);
		assertEquals(0, new AnticipateInterpolator(1.2f).reverse().interpolate(-10, 100, 100), 0.01);
		assertEquals(-10, new OvershootInterpolator(1.2f).interpolate(-10, 100, 100), 0.01);
		// The overshoot curve passes -12 at 71 of 100, then settles on -10.
		assertEquals(-12, new OvershootInterpolator(1.2f).interpolate(-10, 71, 100), 0.1);
		// reverse turns every curve over
		assertEquals(10, new MirrorInterpolator(new LinearInterpolator()).reverse().interpolate(10, 0, 100), 0.01);
		// Each reversed curve starts at the full change and ends at 0.
		assertEquals(10, new RubberbandInterpolator(2).reverse().interpolate(10, 0, 100), 0.01);
		assertEquals(10, new RubberbandInInterpolator(1).reverse().interpolate(10, 0, 100), 0.01);
		assertEquals(0, new RubberbandOutInterpolator(1).reverse().interpolate(10, 100, 100), 0.01);
		// the same curve in seconds and in milliseconds
		assertEquals(new SmoothAccelInterpolator().interpolate(10, 0.5f, 2),
				new SmoothAccelInterpolator().interpolate(10, 500, 2000), 0.01);
		// 0.5 of 2 seconds and 500 of 2000 milliseconds are the same quarter of the run, so both
		// give the same value, and that value is not negative.
		assertTrue(new SmoothAccelInterpolator().interpolate(10, 500, 2000) >= 0);
		// a curve's text builds it again, with its transform and its offset in turns
		Interpolator turn = new LinearInterpolator().setPrematureArrival(0.8f);
		// The value given to setPrematureArrival appears in turn's own constructor text, which the
		// wrapping curve embeds inside setTransform(...).
		assertEquals("new MirrorInterpolator(new LinearInterpolator()).setTransform(" + turn.getConstructorString() + ")",
				new MirrorInterpolator(new LinearInterpolator()).setTransform(turn).getConstructorString());
		assertEquals("new DecelAccelInterpolator(2.0).setTransform(" + turn.getConstructorString() + ")",
				new DecelAccelInterpolator(2).setTransform(turn).getConstructorString());
		assertEquals("new CircleInterpolator(0.25)", new CircleInterpolator(0.25f).getConstructorString());
		// a smooth curve passes through every point, from the first moment to the last
		Point[] points = {new Point(0, 0), new Point(0.25f, 0.2f), new Point(0.5f, 0.9f), new Point(0.75f, 0.3f), new Point(1, 1)};
		// With a point at (0.5, 0.9), the halfway value for a change of 10 is checked to be above
		// the straight-line value of 5.
		CustomBezierInterpolator smooth = new CustomBezierInterpolator(points, CustomBezierInterpolator.Type.SMOOTH);
		assertEquals(0, smooth.interpolate(10, 0, 100), 0.01);
		assertEquals(10, smooth.interpolate(10, 100, 100), 0.01);
		assertTrue(smooth.interpolate(10, 50, 100) > 5);
	}

	/**
	 * A press, one move and a release, applied on the next frame as the render thread does.
	 */
	static void touch(MainView view, int x, int y, int toX, int toY) throws Exception {
		dispatch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		dispatch(view, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		dispatch(view, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
		// Drawing one frame is what applies the queued events before the test checks them.
		view.onDraw(new android.graphics.Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)));
		idle();
	}

	/**
	 * Hands an event to the view and recycles it, as the framework does after dispatch.
	 */
	static void dispatch(MainView view, MotionEvent event) {
		view.onTouchEvent(event);
		// Recycling returns the event to the pool, so it must not be used after this.
		event.recycle();
	}
}
