package com.sybemex.bsalerts.bsalerts;

public class NotificationsManager$SearchLocation {
  public String city;
  public String state;
  public double lon;
  public double lat;
  final NotificationsManager manager;

  public NotificationsManager$SearchLocation(NotificationsManager manager) {
    this.manager = manager;
  }

  /**
   * Gives "city, state" when both are non-empty, city alone when only it is, otherwise state,
   * which may be null or empty. Example: "Austin" and "TX" give "Austin, TX".
   */
  public String displayName() {
    String str;

    if (city != null && city.length() > 0 && state != null && state.length() > 0)
    {
      str = city + ", " + state;
    } else if (city != null && city.length() > 0) {
      str = city;
    } else {
      str = state;
    }

    return str;
  }
}
