package com.bradanor.mobilemet;

/**
 * Helper class for {@link AlertLocationPrefsFragment} - store the state of a single checkbox for one
 * alert location.
 */
final class AlertLocationToggle {
	/**
	 * Index of the location.
	 * 
	 * @see AlertConfiguration#locationStrings
	 */
	public final int locationIndex;
	/**
	 * Icon shown while the location is monitored.
	 */
	public final int enabledIconId;
	/**
	 * State of the toggle.
	 */
	public boolean enabled;
	/**
	 * Icon shown while the location is not monitored.
	 */
	public final int disabledIconId;
	/**
	 * Preference key for the checkbox.
	 * 
	 * @see AlertLocationPrefsFragment#capitalize
	 */
	public final String locationPrefKey;
	/**
	 * Message to log when the location is removed.
	 */
	public final String switchOffMessage;
	/**
	 * Message to log when the location is added.
	 */
	public final String switchOnMessage;

	/**
	 * Create a new helper saving objects and generating strings required for log messages.
	 */
	public AlertLocationToggle(int locationIndex, int enabledIconId, int disabledIconId) {
		this.locationIndex = locationIndex;
		this.enabledIconId = enabledIconId;
		this.disabledIconId = disabledIconId;
		// Every toggle starts disabled.
		this.enabled = false;

		// locationIndex must be a valid index into AlertConfiguration.locationStrings, or
		// construction throws ArrayIndexOutOfBoundsException.
		String locString = AlertConfiguration.locationStrings[locationIndex];
		this.locationPrefKey = AlertLocationPrefsFragment.capitalize(locString);
		// Both log messages are built once here, so switching the toggle formats no strings.
		this.switchOffMessage = String.format("User switched off %1$s location.", locString);
		this.switchOnMessage = String.format("User switched on %1$s location.", locString);
	}
}
