/*
 * Captures a NotificationsManager's credentials, flags, location map and alert-type states so they
 * can be serialized and later written back with restore. The constructor reads each value from
 * source, and restore writes the same values onto whichever manager it is given.
 */
package com.sybemex.bsalerts.bsalerts;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Serializable snapshot of a {@link NotificationsManager}'s state.
 */
final class NotificationsSnapshot implements Serializable {

  /**
   * Transient, so it is not written when serialized and is null after deserialization.
   */
  transient final NotificationsManager manager;
  private String accessKey;
  private String secretKey;
  private String region;
  private boolean soundEnabled;
  private String serverUrl;
  private String callbackUrl;
  private String sharedSecret;
  private String gcmProjectNumber;
  private boolean alertsEnabled;
  private HashMap<String, StnLocation> locationCache;
  private HashMap<String, Boolean> settingsCache;

  /**
   * Each snapshot field holds a manager field of a different name: accessKey keeps deviceToken,
   * secretKey keeps subscriptionId, region keeps appKey, soundEnabled keeps dirty, and so on;
   * restore uses the same pairing in reverse.
   */
  public NotificationsSnapshot(NotificationsManager owner, NotificationsManager source) {
    manager = owner;
    accessKey = source.deviceToken;
    secretKey = source.subscriptionId;
    region = source.appKey;
    soundEnabled = source.dirty;
    serverUrl = source.sharedSecret;
    callbackUrl = source.sharedAccessKey;
    sharedSecret = source.sharedAccessKeySecret;
    gcmProjectNumber = source.gcmProjectNumber;
    alertsEnabled = source.loggedIn;
    // Both maps are held by reference, so later changes to the manager's maps show in the
    // snapshot.
    locationCache = source.locations;
    settingsCache = source.alertTypeStates;
  }

  public void restore(NotificationsManager notificationsManager) {
    notificationsManager.dirty = soundEnabled;
    notificationsManager.deviceToken = accessKey;
    notificationsManager.subscriptionId = secretKey;
    notificationsManager.appKey = region;
    notificationsManager.sharedSecret = serverUrl;
    notificationsManager.sharedAccessKey = callbackUrl;
    // Unlike the other fields, the secret goes through its setter, so whatever that setter does
    // also runs on restore.
    notificationsManager.setSharedAccessKeySecret(sharedSecret);
    notificationsManager.gcmProjectNumber = gcmProjectNumber;
    notificationsManager.loggedIn = alertsEnabled;
    notificationsManager.locations = locationCache;
    notificationsManager.alertTypeStates = settingsCache;
  }
}
