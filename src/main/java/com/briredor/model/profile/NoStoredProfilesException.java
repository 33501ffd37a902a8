/*
 * Checked exception adding nothing to Exception; only its type distinguishes it.
 */
package com.briredor.model.profile;

public class NoStoredProfilesException extends Exception {
}
