/*
 * Plain holder of account fields, all public and set directly, with no methods.
 */
package com.briredor.api.webmodels;

/**
 * User data model
 */
public class User {
	
	public String email;
	public String firstName;
	public String lastName;
	public String password;
	public byte[] photo;
	public String facebookToken;
	public String googlePlusToken;

}
