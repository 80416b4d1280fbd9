/*
 * A settings screen built from R.xml.prefs that also defines the key names used across the app for
 * stored settings. onCreate wires the handlers. The check-rate list saves its pick as an int, and
 * logout removes account and session keys, then rebuilds the Evernote session. The email, website
 * and store entries launch intents, and three entries show stored names as summaries. onCreate
 * reads the static prefs and the logout handler writes through the static edit, but this class
 * assigns neither, so both must be set before the screen opens.
 */
package com.dalvetec.familyfridge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Preferences extends PreferenceActivity {
	
	public static boolean useDefaultFonts;
    /**
     * The string values, not the constant names, are the stored keys; for example
     * USE_DEFAULT_FONTS stores under "USE_DEFAULT_FONT". Changing a value leaves data saved under
     * the old key unread.
     */
    public static final String MEMBER_NAME = "MEMBER_NAME", 
        DRYBOARD_GUID = "DRYBOARD_GUID", DRYBOARD_X = "DRYBOARD_X", DRYBOARD_Y = "DRYBOARD_Y",
        ALPHABET_GUID = "ALPHABET_GUID", ALPHABET_X = "ALPHABET_X", ALPHABET_Y = "ALPHABET_Y",
        EVERNOTE_X = "EVERNOTE_X", EVERNOTE_Y = "EVERNOTE_Y",
        FRIDGE_NAME = "FRIDGE_NAME", SECRET = "SECRET", PASSWORD = "PASSWORD",
        WEB_API_URL_PREFIX = "WEB_API_URL_PREFIX", NOTE_STORE_URL = "NOTE_STORE_URL",
        AUTH_TOKEN = "AUTH_TOKEN", SETTINGS_X = "SETTINGS_X", SETTINGS_Y = "SETTINGS_Y",
        USER_ID = "USER_ID", UPDATED_TIME = "UPDATED_TIME", UPDATE_COUNT = "UPDATE_COUNT",
        NEWS_GUID = "NEWS_GUID", GALLERY_X = "GALLERY_X", GALLERY_Y = "GALLERY_Y",
        GROCERY_GUID = "GROCERY_GUID", GROCERY_X = "GROCERY_X", GROCERY_Y = "GROCERY_Y",
        TODO_X = "TODO_X", TODO_Y = "TODO_Y",
        TREE_GUID = "TREE_GUID", TEXTNOTE_X = "TEXTNOTE_X", TEXTNOTE_Y = "TEXTNOTE_Y",
        NOTIFICATION_TIME = "NOTIFICATION_TIME", SERVICE_CHECK_RATE = "SERVICE_CHECK_RATE",
        VIBRATE_ON = "VIBRATE_ON", CREATE_ACCOUNT = "CREATE_ACCOUNT",
        PUSH_ALPHABET = "PUSH_ALPHABET", PUSH_DRY_ERASE_BOARD = "PUSH__DRY_ERASE_BOARD",
        PUSH_GALLERY = "PUSH_GALLERY", PUSH_GROCERY_LIST = "PUSH_GROCERY_LIST",
        PUSH_TODO_LIST = "PUSH_TODO_LIST", PUSH_TEXT_NOTE = "PUSH_TEXT_NOTE",
        TRANSFERRED = "TRANSFERRED", USE_DEFAULT_FONTS = "USE_DEFAULT_FONT",
        NEW_DRYBOARD = "NEW_DRYBOARD", NEW_ALPHABET = "NEW_ALPHABET",
        NEW_GALLERY = "NEW_GALLERY", NEW_TEXTNOTE = "NEW_TEXTNOTE",
        NEW_GROCERY = "NEW_GROCERY", NEW_TODO = "NEW_TODO";
    /**
     * Keys of preference items in the XML that act as buttons rather than stored settings.
     */
    public static final String PREF_EMAIL_DEV = "PREF_EMAIL_DEV", PREF_VISIT_DEV = "PREF_VISIT_DEV",
    		PREF_RATE_APP = "PREF_RATE_APP", LOGOUT_BUTTON = "LOGOUT_BUTTON";

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor edit;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        ListPreference app_update = (ListPreference) findPreference(SERVICE_CHECK_RATE);
        // These labels replace the displayed entries only; the values still come from the XML and
        // must line up one-to-one with these five labels.
        CharSequence[] entries = {"15 Minutes", "30 Minutes", "45 Minutes", "60 Minutes", "No Notifications"};
        app_update.setEntries(entries);
        app_update.setOnPreferenceChangeListener(new android.preference.Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue){
        		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        		SharedPreferences.Editor edit = pref.edit();
        		// newValue is the chosen entry value as a String, so every entry value must parse
        		// as an integer or valueOf throws NumberFormatException.
        		edit.putInt(SERVICE_CHECK_RATE, Integer.valueOf((String)(newValue)));
        		edit.commit();
        		return true;
        	}
        });
        
        Preference logout = this.findPreference(LOGOUT_BUTTON);
    	logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
    		@Override
    		public boolean onPreferenceClick(Preference pref) {
    			// Clears login, session and note guid keys, but keeps layout positions,
    			// notification and push settings.
    			edit.remove(Preferences.MEMBER_NAME);
            	edit.remove(Preferences.FRIDGE_NAME);
            	edit.remove(Preferences.SECRET);
            	edit.remove(Preferences.PASSWORD);
            	edit.remove(Preferences.UPDATED_TIME);
            	edit.remove(Preferences.UPDATE_COUNT);
            	edit.remove(Preferences.AUTH_TOKEN);
            	edit.remove(Preferences.NOTE_STORE_URL);
            	edit.remove(Preferences.WEB_API_URL_PREFIX);
            	edit.remove(Preferences.USER_ID);
            	edit.remove(Preferences.DRYBOARD_GUID);
            	edit.remove(Preferences.TREE_GUID);
            	edit.remove(Preferences.NEWS_GUID);
            	edit.remove(Preferences.ALPHABET_GUID);
            	edit.remove(Preferences.GROCERY_GUID);
            	edit.remove(Preferences.CREATE_ACCOUNT);
        		// commit writes synchronously, so the keys are gone before the Evernote session is
        		// rebuilt.
        		edit.commit();
        		// The session is dropped, then setupApi runs again with the application context,
        		// and the screen closes.
        		Evernote.session = null;
        		Evernote.setupApi(Main.getAppContext());
        		Preferences.this.finish();
        		return true;
    		}
    	});
        
        Preference email = this.findPreference(PREF_EMAIL_DEV);
        email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
    		@Override
    		public boolean onPreferenceClick(Preference pref) {
		        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.setType("text/plain");
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@example.com"});
		        try {
		            String subject = "";
		            subject += "The Fridge";
		            // The version lookup runs before putExtra, so if it throws, the subject is
		            // never added and the email goes without one.
		            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject + " (Version " + Preferences.this.getPackageManager().getPackageInfo(Preferences.this.getPackageName(), 0).versionName + ")");
		        } catch (PackageManager.NameNotFoundException e) {
		            e.printStackTrace();
		        }
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		        // createChooser lets the user pick which app sends the message.
		        Preferences.this.startActivity(Intent.createChooser(emailIntent, "Send Bug to the Developer"));
		        return true;
    		}
        });
        Preference visit = this.findPreference(PREF_VISIT_DEV);
        visit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
    		@Override
    		public boolean onPreferenceClick(Preference pref) {
    			String url = "http://www.developer.example";
    			Intent i = new Intent(Intent.ACTION_VIEW);
    			i.setData(Uri.parse(url));
    			Preferences.this.startActivity(i);
    			return true;
    		}
        });
        Preference rate = this.findPreference(PREF_RATE_APP);
        rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
    		@Override
    		public boolean onPreferenceClick(Preference pref) {
    			// The market scheme opens the app's store page in a store app rather than a
    			// browser.
    			String url = "market://details?id=com.example.familyfridge";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Preferences.this.startActivity(i);
    			return true;
    		}
        });
        Preference fridgeName = findPreference(FRIDGE_NAME);
        // Summaries show the stored value or fallback text, read once here, so edits made on this
        // screen don't refresh them.
        fridgeName.setSummary(prefs.getString(FRIDGE_NAME, "Name not set"));
        Preference secretName = findPreference(SECRET);
        secretName.setSummary(prefs.getString(SECRET, "Secret not set"));
        Preference memberName = findPreference(MEMBER_NAME);
        memberName.setSummary(prefs.getString(MEMBER_NAME, "Meber Name not set"));
        
    }
}
