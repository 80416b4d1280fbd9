/*
 * Holds the fridge name, password and secret that a session signs its calls with, as public fields
 * the constructor fills.
 */
package com.dalvetec.familyfridge;

/**
 * The fridge account a session signs its calls with.
 */
public class AuthenticationResult {
	public String fridgeName, password, secret;

	public AuthenticationResult(String fridgeName, String password, String secret) {
		this.fridgeName = fridgeName;
		this.password = password;
		this.secret = secret;
	}
}
