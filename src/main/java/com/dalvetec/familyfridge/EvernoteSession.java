/*
 * Holds the optional AuthenticationResult; a session is logged in exactly when one is present,
 * which gates Evernote's uploads.
 */
package com.dalvetec.familyfridge;

public class EvernoteSession {

	private AuthenticationResult result;
	public EvernoteSession(AuthenticationResult result) {
		this.result = result;
	}
	
	public EvernoteSession() {
		this.result = null;
	}
	
	public Object getAuthToken() {
		if(result != null)			
			return result;
		else 
			return null;
	}

	public boolean isLoggedIn() {
		return result != null;
	}

}
