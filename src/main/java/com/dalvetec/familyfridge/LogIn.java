/*
 * A sign-in screen that asks only for a member name, saves it under MEMBER_NAME through
 * Preferences.edit and finishes with RESULT_OK. The Enter key and the login button run the same
 * check-save-finish steps, and an empty name does nothing. The intro text is rendered from HTML
 * with a tappable link. No credentials are checked here; the caller only sees the result code.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class LogIn extends Activity{
	
	private SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login); 
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
   	
		TextView introText = (TextView) findViewById(R.id.intro_text);
		introText.setText(Html.fromHtml("<b>- If joining an existing Fridge</b>, please enter your name in the box below and press Enter or the + symbol.<br><br>- You will be directed to the Evernote log in page through your browser. This is only necessary when first launching the application.<br><br>- From there, enter the credentials of the fridge account you wish to join.<br><br><b>- If creating a new Fridge</b>, click <a href=\"https://www.evernote.com/Registration.action\">HERE</a> and return to The Fridge after creating the account.<br><br>- Then follow the instructions for joining an existing fridge.<br><br>-<b>We strongly suggest</b> creating an account separate from your personal account since all notes created within the Fridge will be shared with the other members logged in to your Fridge."));
		// Without this movement method the anchor in the HTML would show but would not respond to
		// taps.
		introText.setMovementMethod(LinkMovementMethod.getInstance());
		
		final GroceryEditText nameText = (GroceryEditText)findViewById(R.id.edit_name);
		nameText.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            // onKey fires for both key down and key up; acting only on down saves once per
	            // press. Enter-down is consumed even when the name is empty.
	            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
	            	// The name is not trimmed, so a name of only spaces counts as filled in and
	            	// gets saved.
	            	if(nameText.getText().toString().compareTo("") != 0){
	            		Preferences.edit.putString("MEMBER_NAME", nameText.getText().toString());
	            		Preferences.edit.commit();
            			authenticate();
	            	}
	                return true;
	            }
	            return false;
	        }
	    });
		
		// Keeps the soft keyboard hidden when the screen opens, leaving the instructions in view.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		Button loginButton = (Button)findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(nameText.getText().toString().compareTo("") != 0){
					Preferences.edit.putString("MEMBER_NAME", nameText.getText().toString());
					Preferences.edit.commit();
					authenticate();
	        	}
			}
		});
	}
	
	/**
	 * Reports success to the caller and closes this screen; the caller reads the result through
	 * RESULT_OK.
	 */
	private void authenticate() {
		setResult(RESULT_OK);
		finish();
	}	
}
