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
	 * Index in the list of all alert toggles.
	 */
	public final int sequence;
	/**
	 * State of the toggle.
	 */
	public boolean enabled;
	/**
	 * Order of the checkbox relative to other alert locations.
	 */
	public final int priority;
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
	public AlertLocationToggle(int locationIndex, int sequence, int priority) {
		this.locationIndex = locationIndex;
		this.sequence = sequence;
		this.priority = priority;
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
