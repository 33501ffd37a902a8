/*
 * Public-field friend record; following is a boxed Boolean that may be null, printing as null.
 */
package com.briredor.api.webmodels;

public class Friend {
	public int userId;
	public String firstName;
	public String lastName;
	public Boolean following;

	@Override
	public String toString() {
		return ("Friend(" + userId + ", " + firstName + ", " + lastName + ", " + following + ")");
	}
}
