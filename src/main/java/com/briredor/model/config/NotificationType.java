/*
 * Which launch object Config treats as current: a page, an alert, or none.
 */
package com.briredor.model.config;

public enum NotificationType {
	PAGE, ALERT, NONE
}
