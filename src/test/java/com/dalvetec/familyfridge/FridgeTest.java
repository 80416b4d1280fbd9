/*
 * Base class for every app test. It starts the stub fridge server once per class and resets the
 * app's statics before each test. Its helpers log in, open and leave boards, run the main looper,
 * wait on worker threads, move preferences between simulated phones, and save screenshots. Most
 * helpers rely on idle or waitFor, because results arrive through the main looper.
 */
package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Start does, against the fridge server replacement on a free port, and answers
 * the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class FridgeTest {

	/**
	 * Counts the names handed out, so two names made in the same nanosecond still differ.
	 */
	private static int fridges;
	protected Main main;

	@BeforeClass
	public static void startServer() throws Exception {
		Start.startStubServer();
	}

	/**
	 * Each test starts as a fresh process would: nothing of an earlier test's statics is kept.
	 */
	@Before
	public void freshProcess() {
		// Clearing prefs and the session makes the app load them again, as at a cold start. Tests
		// also call this part-way through to simulate a new process.
		Preferences.prefs = null;
		Preferences.edit = null;
		Evernote.session = null;
		Evernote.setSaveAction(null);
		Camera.w = Camera.h = 0;
		Main.adjustSurface = true;
	}

	protected static String newFridgeName() {
		// Unique on every call, so each test gets its own fridge and never sees notes from other
		// tests.
		return "fridge" + System.nanoTime() + "-" + (fridges++);
	}

	/**
	 * Starts Main, and when it opens the login, creates (with a password) or joins the fridge.
	 */
	protected Main startLoggedIn(String fridge, String password, String secret, String member) throws Exception {
		main = Robolectric.buildActivity(Main.class).setup().get();
		// login is null when Main starts no login screen.
		Intent login = Start.waitForStartedActivity(main);
		if (login != null) {
			LogIn2 logIn = logIn(login, fridge, password, secret, member);
			// LogIn2 finishes only on an accepted login. Its result is then handed to Main, as on
			// return from the login screen.
			assertTrue("login refused", logIn.isFinishing());
			shadowOf(main).receiveResult(login, shadowOf(logIn).getResultCode(), null);
		}
		return main;
	}

	protected LogIn2 logIn(Intent login, String fridge, String password, String secret, String member) {
		LogIn2 logIn = Robolectric.buildActivity(LogIn2.class, login).setup().get();
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first dialog chooses between joining and creating. An empty password means joining,
		// through the positive button; otherwise the negative button creates a fridge.
		choice.getButton(password.isEmpty() ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		type(logIn, R.id.edit_fridge, fridge);
		type(logIn, R.id.edit_password, password);
		type(logIn, R.id.edit_secret, secret);
		type(logIn, R.id.edit_name, member);
		logIn.findViewById(R.id.login_button).performClick();
		return logIn;
	}

	protected static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Starts a board as Main does and returns its controller.
	 */
	protected <T extends android.app.Activity> ActivityController<T> open(Class<T> board) {
		// setup runs the board through create, start and resume. idle then lets the posted layout
		// and other work run.
		ActivityController<T> controller = Robolectric.buildActivity(board).setup();
		idle();
		return controller;
	}

	/**
	 * Leaves a board: it pauses, and Main runs the save it registered, as on its return.
	 */
	protected void leave(ActivityController<?> board) {
		board.pause().stop().destroy();
		// Evernote.save runs the save action that the board registered.
		Evernote.save();
	}

	/**
	 * Runs what the main looper has due, layout passes included.
	 */
	protected static void idle() {
		// Advancing the looper by 20 ms also runs anything posted with a delay up to that point.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
	}

	/**
	 * Lets the app's worker threads and the main looper run until the condition holds.
	 */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Waits up to 500 rounds, each of 20 ms of looper time and 20 ms of real sleep, so about
		// 10 seconds in all before it fails.
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	protected static void waitForDialogs() throws InterruptedException {
		waitFor("progress to end", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Done when no dialog has shown, when the latest one isn't a progress dialog, or when
			// it has been dismissed.
			return d == null || !(d instanceof android.app.ProgressDialog) || !d.isShowing();
		});
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static SharedPreferences prefs() {
		return Preferences.prefs;
	}

	/**
	 * The preferences of one phone, to hand a fridge from one member's phone to another's, where
	 * usePhone opens the app.
	 */
	protected static Map<String, ?> phone() {
		return Preferences.prefs.getAll();
	}

	@SuppressWarnings("unchecked")
	protected static void usePhone(Map<String, ?> phone) throws InterruptedException {
		// The target preferences are cleared first, so only the copied phone's keys remain.
		SharedPreferences.Editor edit = android.preference.PreferenceManager
				.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().clear();
		for (Map.Entry<String, ?> e : phone.entrySet()) {
			Object v = e.getValue();
			// Only string, boolean, int and long values are copied; floats and string sets are
			// left behind.
			if (v instanceof String) edit.putString(e.getKey(), (String) v);
			else if (v instanceof Boolean) edit.putBoolean(e.getKey(), (Boolean) v);
			else if (v instanceof Integer) edit.putInt(e.getKey(), (Integer) v);
			else if (v instanceof Long) edit.putLong(e.getKey(), (Long) v);
		}
		edit.commit();
		// Main then starts as the app would on that phone, and the wait lets its connecting dialog
		// finish.
		Robolectric.buildActivity(Main.class).setup();
		waitForDialogs();
	}

	/**
	 * Draws a view as the screen shows it, and saves it under target/screens for a look.
	 */
	protected static Bitmap screen(View view, String name) throws Exception {
		idle();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Paints white first, so transparent parts of the view show as white in the saved image.
		canvas.drawColor(0xffffffff);
		view.draw(canvas);
		new java.io.File("target/screens").mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return bitmap;
	}

	protected static void assertToast(String text) {
		assertEquals(text, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}
}
