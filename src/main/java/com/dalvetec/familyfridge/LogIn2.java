/*
 * A screen for joining or creating a fridge. On start, a dialog that cannot be dismissed forces a
 * choice: Join hides the password field, and Create sets creating and shows it. The login button
 * checks that the trimmed fields are non-empty, checking the password only when creating. It then
 * calls authenticate, which passes all four values to Evernote.authenticate and acts on the status
 * string it returns. On "Successful" the values and the CREATE_ACCOUNT flag are saved and the
 * screen finishes with RESULT_OK; other statuses show a toast and leave the user on the form.
 */
package com.dalvetec.familyfridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class LogIn2 extends Activity{
	
	private SharedPreferences prefs;
	/**
	 * Read once in onCreate from CREATE_ACCOUNT; it only decides whether an "Invalid" status gets
	 * its own message.
	 */
	private boolean created;
	private GroceryEditText fridgeEdit, passwordEdit, secretEdit, nameEdit;
	/**
	 * Starts false, so the form is in join mode until "Create New Fridge" is chosen.
	 */
	private boolean creating = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	created = prefs.getBoolean("CREATE_ACCOUNT", false);
		final TextView introText = (TextView) findViewById(R.id.intro_text);
		
		fridgeEdit = (GroceryEditText)findViewById(R.id.edit_fridge);
		passwordEdit = (GroceryEditText)findViewById(R.id.edit_password);
		secretEdit = (GroceryEditText)findViewById(R.id.edit_secret);
		nameEdit = (GroceryEditText)findViewById(R.id.edit_name);
		
		Button loginButton = (Button)findViewById(R.id.login_button);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first empty field, so only one toast
				// appears per press; because of trim, a field with only spaces counts as empty.
				if(fridgeEdit.getText().toString().trim().compareTo("") == 0){
					Toast.makeText(LogIn2.this, "Please enter a fridge name.", Toast.LENGTH_LONG).show();
					return;
				} else if(creating && passwordEdit.getText().toString().trim().compareTo("") == 0){
					Toast.makeText(LogIn2.this, "Please enter a password.", Toast.LENGTH_LONG).show();
					return;
				} else if(secretEdit.getText().toString().trim().compareTo("") == 0){
					Toast.makeText(LogIn2.this, "Please enter a secret.", Toast.LENGTH_LONG).show();
					return;
				} else if(nameEdit.getText().toString().trim().compareTo("") == 0){
					Toast.makeText(LogIn2.this, "Please enter your first name.", Toast.LENGTH_LONG).show();
					return;
				}
				authenticate();
			}
		});
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setMessage("Would you like to...");

		alert.setPositiveButton("Join Existing Fridge", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		introText.setText("Please enter the fridge name you are trying to connect with, the secret provided by the person who created the fridge, and your name (unique from other members of your fridge) and then press the Login button.");
		passwordEdit.setVisibility(View.GONE);
		}
		});

		alert.setNegativeButton("Create New Fridge", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			creating = true;
			introText.setText("Create an account by choosing a name for your fridge, a password, a secret you can give others to connect to your fridge, and your first name for others to recognize you by in your fridge.");
			passwordEdit.setVisibility(View.VISIBLE);
		}
		});


		// Not cancelable, so Back or a tap outside cannot close the dialog without picking a mode.
		alert.setCancelable(false);
		alert.show();
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	private void authenticate() {
		String fridgeName = fridgeEdit.getText().toString().trim();
		// The password is read even when joining, when its field is hidden, and whatever it holds
		// is passed on.
		String password = passwordEdit.getText().toString().trim();
		String secret = secretEdit.getText().toString().trim();
		String member = nameEdit.getText().toString().trim();
		// Trimming the status lets the exact, case-sensitive compareTo checks below match despite
		// surrounding whitespace.
		String status = Evernote.authenticate(this, fridgeName, password, secret, member).trim();
		if(status.compareTo("Successful") == 0){
			// After the first success CREATE_ACCOUNT is true, so on a later launch created is true
			// and "Invalid" gets its own message.
			Preferences.edit.putBoolean("CREATE_ACCOUNT", true);
			Preferences.edit.putString("MEMBER_NAME", member);
			Preferences.edit.putString("FRIDGE_NAME", fridgeName);
			Preferences.edit.putString("PASSWORD", password);
			Preferences.edit.putString("SECRET", secret);
			Preferences.edit.commit();
			setResult(RESULT_OK);
			finish();
			Debugger.print("s = " + status);
		} else if(status.compareTo("Taken") == 0){
			Toast.makeText(this, "Fridge name has already been taken. Try another.", Toast.LENGTH_LONG).show();
		} else if(created && status.compareTo("Invalid") == 0){
			Toast.makeText(this, "Invalid secret.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "There was an error logging in. Please try again.", Toast.LENGTH_LONG).show();
		}
	}	
}
