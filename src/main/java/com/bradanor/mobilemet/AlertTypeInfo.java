/*
 * Immutable pairing of an alert type code with two drawable resource ids, one large icon and one
 * small one.
 */
package com.bradanor.mobilemet;

/**
 * An alert type code with its large and small icons.
 */
final class AlertTypeInfo {
	final String code;
	final int icon;
	final int smallIcon;

	AlertTypeInfo(String code, int icon, int smallIcon) {
		this.code = code;
		this.icon = icon;
		this.smallIcon = smallIcon;
	}
}
