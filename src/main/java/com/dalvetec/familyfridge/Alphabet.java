/*
 * Hosts the AlphabetView board with a banner ad below it, passes the Menu key to the view's letter
 * strip, and saves the board on every pause. While the view still shows its starter layout, Back
 * asks whether to load the saved board instead. Otherwise Back behaves normally.
 */
package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import google.analytics.easytracker.TrackedActivity;

public class Alphabet extends TrackedActivity {
	
	/**
	 * Reference width and height that AlphabetView uses to rescale loaded or starter layouts; 0 in
	 * either leaves layouts unscaled.
	 */
	public static float otherW, otherH;
	private AlphabetView view;
	private AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alphabet);
        
        view = (AlphabetView) findViewById(R.id.abc_view);
        
        adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			view.menu();
			break;
		case KeyEvent.KEYCODE_BACK:
			// When back() is false this case has no break and falls into default, so the platform
			// handles Back as usual.
			if (view.back()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setMessage("Would you like to load the current Alphabet if one exists?");
				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clearing the preference and firstRun makes later saves treat the board
						// as real data instead of only clearing the flag.
						Preferences.edit.putBoolean("NEW_ALPHABET", false);
						Preferences.edit.commit();
						view.firstRun = false;
						view.load();
					}
				});
				alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
				alert.setCancelable(true);
				alert.show();
				break;
			}
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

    @Override
	public void onPause() {
		super.onPause();
		if(view!=null) view.save();
	}
	
}
