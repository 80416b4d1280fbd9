/*
 * Polls a shared News note on each service start and posts a notification when the saved family
 * member has new items. handleIntent takes a partial wake lock, then either stops at once when
 * background data is off or runs PollTask. Its doInBackground reads preferences, finds or creates
 * the News note, turns this member's news titles into the bit mask in updated and sets notify;
 * onPostExecute, on the main thread, reads those fields, builds the notification and calls
 * stopSelf, which leads to onDestroy releasing the lock. Stored guids, times and counts persist
 * between polls through the shared preferences editor.
 */
package com.dalvetec.familyfridge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import custom.utils.Debugger;

public class FridgeService extends Service {
    /**
     * Used as the wake lock tag.
     */
    private final String TAG = "The Fridge";
    /**
     * Title under which the News note is looked up and saved.
     */
    private final String TITLE = "News";
    /**
     * Each category owns its own bit, spaced four bits apart, so several can be OR-ed into
     * updated; CLEAR_MASK means no category changed.
     */
    private final int CLEAR_MASK = 0;
    private final int DRY_MASK = 1;
    private final int GALLERY_MASK = 1 << 4;
    private final int STICKY_MASK = 1 << 8;
    private final int TODO_MASK = 1 << 12;
    private final int GROCERY_MASK = 1 << 16;
    private final int ABC_MASK = 1 << 20;
    private SharedPreferences prefs;
    private SharedPreferences.Editor edit;
    private String guid;
    private Note note;
    /**
     * Category bits found in doInBackground and read in onPostExecute; notify tells onPostExecute
     * whether to build a notification at all.
     */
    private int updated = 0;
    private boolean notify = false;
    private long updatedTime = 0;
    private int updateCount = 0;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Fixed id, so a newer notification replaces the one still shown.
     */
    private static final int FRIDGE_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    private void handleIntent(Intent intent) {

        // obtain the wake lock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running while the poll runs in the background; released in onDestroy after
        // stopSelf.
        // A start before the last poll ended releases that poll's lock before holding its own.
        if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Background data turned off means no poll; stopSelf leads to onDestroy, which releases
        // the lock just taken.
        if (!cm.getBackgroundDataSetting()) {
            stopSelf();
            return;
        }
        PollTask pt = new PollTask();
        pt.execute();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Since onStartCommand is overridden without calling super, each start runs handleIntent
        // once, through whichever callback the platform uses.
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_NOT_STICKY - if the process is killed, the service is not
        // restarted until it is started again explicitly.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The lock was created in handleIntent before any path reaches stopSelf.
        super.onDestroy();
        // release the wake lock
        mWakeLock.release();
    }

    /**
     * doInBackground runs on a worker thread and writes the service fields; onPostExecute runs
     * afterwards on the main thread and reads them.
     */
    private class PollTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            edit = prefs.edit();
            // Modification time of the News note as seen at the last poll, and the member's news
            // count stored at that time.
            updatedTime = prefs.getLong("UPDATED_TIME", 0);
            updateCount = prefs.getInt("UPDATE_COUNT", 0);
            FamilyMember familyMember = new FamilyMember(prefs.getString("MEMBER_NAME", null));
            // Ensure Evernote is initialized, also in a process where Main never ran
            Preferences.prefs = prefs;
            Evernote.setupSession(getApplicationContext());

            // Polls unless SERVICE_CHECK_RATE is -1 (No Notifications), and only when a member
            // name is saved, the session is logged in and the member's news count has risen past
            // the stored one; otherwise only the editor is committed.
            if (prefs.getInt("SERVICE_CHECK_RATE", 30) != -1 && familyMember.name != null
                    && Evernote.session.isLoggedIn() && Evernote.updateCount() > updateCount) {

                // Obtain the News note
                guid = prefs.getString("NEWS_GUID", null);
                // Without a stored guid the note is found by title and its guid saved, both in the
                // preferences and in guid for the refetch further down.
                if (guid == null) {
                    note = Evernote.getTextNote(TITLE, "");
                    if (note != null) edit.putString("NEWS_GUID", guid = note.getGuid());
                    // Committed at once, so the guid is kept even if a later step throws.
                    edit.commit();

                    Debugger.print("No prefs");
                } else {
                    note = Evernote.getNote(guid, "");
                    // A note fetched by guid is titled by its type, and the News note's type is "".
                    if (note != null) note.setTitle(TITLE);
                }

                // A null note means the News note could not be found; the else branch creates it.
                if (note != null) {
                    Debugger.print("Got Note");
                    Debugger.print(updatedTime + "");

                    // An unchanged modification time means nothing new since the last poll, so no
                    // mask is built.
                    if (note.getUpdated() != updatedTime) {
                        Debugger.print("Note Changed");
                        // The News has been updated, check if it was us
                        List<News> newsList = Evernote.decodeNews(note.getContent());

                        // Reset so a mask from an earlier poll is not reused.
                        updated = CLEAR_MASK;

                        // Only the first entry whose name equals the saved member is read and
                        // cleared.
                        for (News news : newsList) {
                            if (news.name().contentEquals(familyMember.name)) {
                                for (String title : news.newsList) {
                                    // Parse the messages we care about
                                    if (title.contentEquals("DryEraseBoard"))
                                        updated = updated | DRY_MASK;
                                    else if (title.contentEquals("Gallery"))
                                        updated = updated | GALLERY_MASK;
                                    else if (title.contentEquals("TextNotes"))
                                        updated = updated | STICKY_MASK;
                                    else if (title.contentEquals("ToDoLists"))
                                        updated = updated | TODO_MASK;
                                    else if (title.contentEquals("GroceryList"))
                                        updated = updated | GROCERY_MASK;
                                    else if (title.contentEquals("Alphabet"))
                                        updated = updated | ABC_MASK;
                                }
                                // Clear the news list
                                news.newsList.clear();
                                break;
                            }
                        }

                        // The note is written back only when at least one known category was found
                        // for this member.
                        if (updated != CLEAR_MASK) {
                            // Save off the changes
                            note.setContent(Evernote.prepNews(newsList));
                            Evernote.updateNote(note, "");

                            // We know all the changes are ours, so we load the
                            // changed note instead of the whole thing
                            note = Evernote.getNote(guid, "");

                            /* send a news notification */
                            notify = true;
                        }

                        // The new time is stored so the next poll does not count this service's
                        // own write as a change; if the refetch returned null, the previous time
                        // is kept.
                        if (note != null) updatedTime = note.getUpdated();
                        edit.putLong("UPDATED_TIME", updatedTime);
                    }

                } else {
                    /* News doesn't exist, so initialize it */

                    // Retrieve the Family Tree
                    Note familyTree;
                    // The family tree guid is cached the same way as the News guid.
                    String treeGUID = prefs.getString("TREE_GUID", null);
                    if (treeGUID == null) {
                        familyTree = Evernote.getTextNote("FamilyTree", "");
                        if (familyTree != null) edit.putString("TREE_GUID", familyTree.getGuid());
                    } else
                        familyTree = Evernote.getNote(treeGUID, "");
                    if (familyTree != null) {
                        // We have a Family Tree, initialize the News with our
                        // family
                        Family family = Evernote.decodeFamilyTree(familyTree.getContent());
                        // One entry per family member, each starting with an empty news list.
                        List<News> newsList = new LinkedList<News>();
                        for (String name : family.members) {
                            News news = new News();
                            news.member.name = name;
                            newsList.add(news);
                        }
                        Evernote.saveText(Evernote.prepNews(newsList), TITLE, "");
                    } else {
                        // No Family Tree, start with an empty News note
                        Evernote.saveText("<html></html>", TITLE, "");
                    }

                    // Looked up again by title to learn the new note's guid and modification time.
                    note = Evernote.getTextNote(TITLE, "");
                    edit.putString("NEWS_GUID", note.getGuid());
                    updatedTime = note.getUpdated();
                    edit.putLong("UPDATED_TIME", updatedTime);
                    // A freshly created News note has nothing to report, so no notification
                    // follows.
                    updated = CLEAR_MASK;
                    notify = false;
                }
                // Stored so later polls do nothing until the member's news count rises again.
                updateCount = Evernote.updateCount();
                edit.putInt("UPDATE_COUNT", updateCount);
            }
            // Committed on every path; when the poll was skipped the editor holds no changes.
            edit.commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // notify is set only when doInBackground found at least one category for this member.
            if (notify) {
                // send a notification
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);

                int icon = R.drawable.fridge_status;
                CharSequence tickerText = "Family Fridge Updated";
                long when = System.currentTimeMillis();

                Notification notification = new Notification(icon, tickerText, when);

                Context context = getApplicationContext();
                CharSequence contentTitle = getResources().getString(R.string.app_name);
                StringBuilder sb = new StringBuilder();
                // Built from the per-category push switches, each on by default.
                int notifyMask = 0;

                if (prefs.getBoolean("PUSH__DRY_ERASE_BOARD", true))
                    notifyMask |= DRY_MASK;
                if (prefs.getBoolean("PUSH_GALLERY", true))
                    notifyMask |= GALLERY_MASK;
                if (prefs.getBoolean("PUSH_TEXT_NOTE", true))
                    notifyMask |= STICKY_MASK;
                if (prefs.getBoolean("PUSH_TODO_LIST", true))
                    notifyMask |= TODO_MASK;
                if (prefs.getBoolean("PUSH_GROCERY_LIST", true))
                    notifyMask |= GROCERY_MASK;
                if (prefs.getBoolean("PUSH_ALPHABET", true))
                    notifyMask |= ABC_MASK;

                // Drops muted categories; if all are muted no notification is shown.
                updated = updated & notifyMask;

                // A category gets " & " when updated exceeds the sum of its own and all lower
                // masks, which means a higher bit is still set. Example: Dry Erase Board and To-do
                // List give 1 + 4096 = 4097 > 1, so "Dry Erase Board & "; at To-do 4097 is not >
                // 4369, so the text ends "Dry Erase Board & To-do List Updated".
                if ((updated & DRY_MASK) != 0)
                    if (updated > DRY_MASK)
                        sb.append("Dry Erase Board & ");
                    else
                        sb.append("Dry Erase Board ");
                if ((updated & GALLERY_MASK) != 0)
                    if (updated > DRY_MASK + GALLERY_MASK)
                        sb.append("Gallery & ");
                    else
                        sb.append("Gallery ");
                if ((updated & STICKY_MASK) != 0)
                    if (updated > DRY_MASK + GALLERY_MASK + STICKY_MASK)
                        sb.append("Text Notes & ");
                    else
                        sb.append("Text Notes ");
                if ((updated & TODO_MASK) != 0)
                    if (updated > DRY_MASK + GALLERY_MASK + STICKY_MASK + TODO_MASK)
                        sb.append("To-do List & ");
                    else
                        sb.append("To-do List ");
                if ((updated & GROCERY_MASK) != 0)
                    if (updated > DRY_MASK + GALLERY_MASK + STICKY_MASK + TODO_MASK + GROCERY_MASK)
                        sb.append("Grocery List & ");
                    else
                        sb.append("Grocery List ");
                // Alphabet is the highest bit, so nothing can follow it and it never gets a
                // separator.
                if ((updated & ABC_MASK) != 0)
                    sb.append("Alphabet ");
                sb.append("Updated");
                CharSequence contentText = sb;

                // SINGLE_TOP reuses Main when it is already on top instead of starting a new
                // instance.
                Intent notificationIntent = new Intent(context, Main.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_ONE_SHOT lets this pending intent be sent only once.
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                        PendingIntent.FLAG_ONE_SHOT);

                notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
                // Auto-cancel dismisses the notification when tapped, and repeat updates under the
                // same id alert only once.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE
                        | Notification.FLAG_SHOW_LIGHTS;
                // Blinks the light 300 ms on and 300 ms off in opaque green.
                notification.ledOnMS = 300;
                notification.ledOffMS = 300;
                notification.ledARGB = 0xff00ff00;

                // Skipped when every changed category was muted, which leaves updated at zero.
                if (updated != CLEAR_MASK) mNotificationManager.notify(FRIDGE_ID, notification);
                // Cleared so a later poll in the same process does not notify from stale state.
                notify = false;
            }
            // Reached on both paths, ending the service so onDestroy releases the wake lock.
            stopSelf();
        }
    }
}
