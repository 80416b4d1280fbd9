/*
 * Checks the settings screen, the News note that saves post to, and FridgeService's background
 * poll with its notifications and alarms. Two members share one fridge on the one test device.
 * member() logs each one in on cleared preferences and keeps what phone() returns in ann and bob,
 * and usePhone switches between them before each member's steps. The save helpers open a board,
 * change it and leave, which writes it. backgroundCheck then runs the service as its alarm would.
 * Tests depend on the order of saves and checks, since a check uses up the unread news it reports.
 */
package com.dalvetec.familyfridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * Settings, news, background check.
 */
public class ServiceTest extends FridgeTest {

	/**
	 * Each member's phone as phone() returned it after login; usePhone takes one of them to act as
	 * that member.
	 */
	private Map<String, ?> ann, bob;

	@Test
	public void settingsStoreTheRateShowTheAccountAndLogOut() throws Exception {
		startLoggedIn(newFridgeName(), "pw", "sesame", "Ann");
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		Preferences settings = controller.get();
		screen(settings.getWindow().getDecorView(), "settings");
		// The summaries show the stored fridge name and the login's secret and member name.
		assertEquals(prefs().getString("FRIDGE_NAME", null), settings.findPreference("FRIDGE_NAME").getSummary());
		assertEquals("sesame", settings.findPreference("SECRET").getSummary());
		assertEquals("Ann", settings.findPreference("MEMBER_NAME").getSummary());

		ListPreference rate = (ListPreference) settings.findPreference("SERVICE_CHECK_RATE");
		rate.performClick(settings.getPreferenceScreen());
		AlertDialog choices = latestAlert();
		// Item 4 of the rate list is No Notifications, stored as the int -1. The 30 is only the
		// default read when nothing is stored.
		assertEquals("No Notifications", choices.getListView().getAdapter().getItem(4).toString());
		shadowOf(choices).clickOnItem(4);
		// the dismiss that the list posts to its window, which Robolectric leaves queued
		choices.dismiss();
		idle();
		assertEquals(-1, prefs().getInt("SERVICE_CHECK_RATE", 30));
		// VIBRATE_ON starts on, so one click turns it off.
		click(settings, "VIBRATE_ON");
		assertFalse(prefs().getBoolean("VIBRATE_ON", true));

		click(settings, "PREF_EMAIL_DEV");
		Intent email = shadowOf(settings).getNextStartedActivity();
		// The ACTION_SEND intent, which carries the subject, sits wrapped under EXTRA_INTENT of
		// the started intent, as in a chooser.
		assertEquals(Intent.ACTION_SEND, ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals("The Fridge (Version 1.0)", ((Intent) email.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
		click(settings, "PREF_VISIT_DEV");
		assertEquals("http://www.developer.example", shadowOf(settings).getNextStartedActivity().getDataString());
		click(settings, "PREF_RATE_APP");
		assertTrue(shadowOf(settings).getNextStartedActivity().getDataString().startsWith("market://details?id="));

		// Logout clears FRIDGE_NAME, finishes the settings screen and has Main start LogIn2.
		click(settings, "LOGOUT_BUTTON");
		assertNull(prefs().getString("FRIDGE_NAME", null));
		assertTrue(settings.isFinishing());
		assertEquals(LogIn2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void savesPostNewsForTheOtherMembers() throws Exception {
		twoMembers();
		usePhone(ann);
		saveGroceries("Milk");
		saveGroceries("Eggs");
		saveToDo("Chores");
		assertEquals("<html><div>#Ann</div><div>#Bob</div><div>GroceryList</div><div>ToDoLists</div></html>", news());
		usePhone(bob);
		saveGroceries("Tea");
		assertEquals("<html><div>#Ann</div><div>GroceryList</div><div>#Bob</div><div>GroceryList</div><div>ToDoLists</div></html>", news());
	}

	@Test
	public void backgroundCheckNotifiesOfTheOthersBoardsOnce() throws Exception {
		twoMembers();
		usePhone(ann);
		saveToDo("Chores");
		saveDryBoard();

		usePhone(bob);
		// Bob is notified once of Ann's to-do list and dry erase board, and a second check finds
		// nothing new.
		Notification notification = backgroundCheck();
		assertEquals("The Fridge", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Dry Erase Board & To-do List Updated", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(backgroundCheck());

		usePhone(ann);
		saveToDo("More chores");
		saveDryBoard();
		// Ann's check after her own saves finds nothing. Bob, with PUSH_TODO_LIST off, hears of
		// the board alone.
		assertNull(backgroundCheck());
		usePhone(bob);
		prefs().edit().putBoolean("PUSH_TODO_LIST", false).commit();
		assertEquals("Dry Erase Board Updated", backgroundCheck().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		usePhone(ann);
		saveToDo("Even more");
		usePhone(bob);
		// A rate of -1 stops the poll and leaves no alarm from Main or from boot. A rate of 15
		// minutes gives a repeating period of 15 × 60 × 1000 = 900000 ms from both.
		prefs().edit().putInt("SERVICE_CHECK_RATE", -1).commit();
		assertNull(backgroundCheck());
		assertEquals(-1, alarmSetByMain());
		assertEquals(-1, alarmSetAtBoot());
		prefs().edit().putInt("SERVICE_CHECK_RATE", 15).commit();
		assertEquals(15 * 60 * 1000, alarmSetAtBoot());
		assertEquals(15 * 60 * 1000, alarmSetByMain());
		// the unread news is of the to-do list alone, which is muted
		prefs().edit().putBoolean("PUSH_TODO_LIST", false).commit();
		assertNull(backgroundCheck());

		// an alarm that comes again before the poll ends: no wake lock is left once the service ends
		ServiceController<FridgeService> service = Robolectric.buildService(FridgeService.class).create().startCommand(0, 1);
		// The wake lock taken by the first start is kept so that its release can be checked after
		// destroy.
		PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
		service.startCommand(0, 2);
		java.util.concurrent.CountDownLatch polled = new java.util.concurrent.CountDownLatch(1);
		// AsyncTask's serial executor runs its tasks one at a time in order, so this latch counts
		// down only after everything queued there before it has run.
		android.os.AsyncTask.SERIAL_EXECUTOR.execute(polled::countDown);
		waitFor("both polls", () -> polled.getCount() == 0);
		idle();
		service.destroy();
		assertFalse(first.isHeld());
	}

	@Test
	public void notificationNamesEveryOtherBoardItReads() throws Exception {
		twoMembers();
		usePhone(ann);
		for (String board : new String[] {"Alphabet", "GroceryList", "TextNotes", "Gallery"}) {
			Evernote.updateNews(board, "Ann");
		}
		// The text turns each board key into a readable name, for example TextNotes into Text
		// Notes. It joins the names with & in the reverse of the order they were posted.
		usePhone(bob);
		assertEquals("Gallery & Text Notes & Grocery List & Alphabet Updated",
				backgroundCheck().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/**
	 * Runs FridgeService as its alarm does, in a process where Main never ran, and returns the
	 * notification it posted, if any.
	 */
	Notification backgroundCheck() throws Exception {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Earlier notifications are cleared, so the list read below holds only this run's.
		manager.cancelAll();
		// the phone's background data setting, which is on for every app since Android 4.0
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setBackgroundDataSetting(true);
		freshProcess();
		ServiceController<FridgeService> service = Robolectric.buildService(FridgeService.class).create().startCommand(0, 1);
		// The poll is over once the service stops itself, and it may post at most one
		// notification.
		waitFor("the poll", () -> shadowOf(service.get()).isStoppedBySelf());
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertTrue(posted.size() <= 1);
		return posted.isEmpty() ? null : posted.get(0);
	}

	/**
	 * Starts Main and returns the period of the alarm it leaves, or -1 for none.
	 */
	static long alarmSetByMain() throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		waitForDialogs();
		return alarmPeriod();
	}

	/**
	 * Sends the boot broadcast to BootReceiver and returns the period of the alarm it leaves, or -1.
	 */
	static long alarmSetAtBoot() {
		new BootReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		return alarmPeriod();
	}

	static long alarmPeriod() {
		// The next scheduled alarm's interval is its repeat period in milliseconds. With no alarm
		// the result is -1, the same value the rate takes for No Notifications.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
		return alarm == null ? -1 : alarm.interval;
	}

	static AlarmManager alarms() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Ann's phone creates a fridge and Bob's joins it.
	 */
	void twoMembers() throws Exception {
		String fridge = newFridgeName();
		ann = member(fridge, "pw", "Ann");
		// Bob passes an empty password where Ann passes pw.
		bob = member(fridge, "", "Bob");
	}

	/**
	 * A member's phone: a new phone that creates or joins the fridge.
	 */
	Map<String, ?> member(String fridge, String password, String name) throws Exception {
		// Clearing the default preferences means nothing of Ann's login is left when Bob logs in.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		startLoggedIn(fridge, password, "s", name);
		return phone();
	}

	static String news() {
		return Evernote.getTextNote("News", "").getContent();
	}

	void saveGroceries(String item) {
		// The NEW_ flag is turned off first. The steps below then type straight into the list,
		// with none of the first-visit handling that ListsTest goes through.
		prefs().edit().putBoolean("NEW_GROCERY", false).commit();
		ActivityController<GroceryList> grocery = open(GroceryList.class);
		ListsTest.enter(grocery.get(), R.id.edit_list, item);
		leave(grocery);
	}

	void saveToDo(String title) throws Exception {
		prefs().edit().putBoolean("NEW_TODO", false).commit();
		ActivityController<ToDoList> todo = open(ToDoList.class);
		waitForDialogs();
		ListsTest.enter(todo.get(), R.id.edit_title, title);
		ListsTest.enter(todo.get(), R.id.edit_list, "Sweep");
		leave(todo);
	}

	void saveDryBoard() throws Exception {
		prefs().edit().putBoolean("NEW_DRYBOARD", false).commit();
		ActivityController<DryEraseBoard> board = open(DryEraseBoard.class);
		// A drag from (100,100) to (300,300) marks the board, so leaving has a change to save.
		DryEraseBoardTest.drag(DryEraseBoardTest.showBoard(board.get(), "dryboard-news"), 100, 100, 300, 300);
		leave(board);
	}

	/**
	 * Clicks the preference with this key on the settings screen, then calls idle.
	 */
	static void click(Preferences settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
		idle();
	}
}
