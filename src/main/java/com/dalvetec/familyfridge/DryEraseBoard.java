/*
 * Hosts the dry erase board screen. It inflates the board view and its tool menu, links them so
 * the board can hide the menu, and loads a banner ad. The menu key toggles the menu, the back key
 * may offer to reload the saved board, and pausing hands a save to the board view.
 */
package com.dalvetec.familyfridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import google.analytics.easytracker.TrackedActivity;

public class DryEraseBoard extends TrackedActivity{

	private DryEraseBoardView view;
	private DryEraseMenuView menu;
	private AdView adView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        this.setContentView(R.layout.dryboard);
        
        view = (DryEraseBoardView)this.findViewById(R.id.dry_view);
        menu = (DryEraseMenuView)this.findViewById(R.id.dry_menu);
        menu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(menu.getVisibility() == View.VISIBLE) menu.setVisibility(View.GONE);
			}});
        // Gives the board view the menu so that a touch on the board can hide it.
        view.setMenu(menu);
        
        adView = (AdView)findViewById(R.id.adView);
    	adView.loadAd(new AdRequest());
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {	
		
		AlertDialog.Builder alert;
		boolean handled;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				menu.setVisibility(menu.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
				handled = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				// back() is true only while the first-run help board is shown. Otherwise the break
				// is skipped and control falls into default, which passes the key to the activity
				// as usual.
				if(view.back()){
					alert = new AlertDialog.Builder(this);
					alert.setMessage("Would you like to load the current Dry Erase Board if one exists?");
					alert.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							// Clearing the flag before load() keeps later draws from showing the
							// help board again.
							Preferences.edit.putBoolean("NEW_DRYBOARD", false);
							Preferences.edit.commit();
							view.firstRun = false;
							view.load();
						}
					});
					alert.setNegativeButton("No", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
					alert.setCancelable(true);
					alert.show();
					handled = true;
					break;
				}
			default: 
				handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		if(view != null) view.save();
	}
}
