package com.sybemex.bsalerts.bsalerts;

import java.util.List;

/**
 * Callback that receives location search results as a list.
 */
public interface NotificationsManager$LocationSearchCompletionHandler {
  void handle(List<NotificationsManager$SearchLocation> results);
}
