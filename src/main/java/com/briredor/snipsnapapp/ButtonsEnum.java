/*
 * Enumerates two button states, ON and OFF, with no further behavior.
 */
package com.briredor.snipsnapapp;

public enum ButtonsEnum {
	ON, OFF;
}
