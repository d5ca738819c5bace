package com.sybemex.bsalerts.bsalerts;

/**
 * Holds a pair of strings for a {@link StringManager}.
 */
final class StringPairHolder {
  public String key;
  public String value;
  /**
   * Final, so the pair stays tied to one manager.
   */
  final StringManager manager;

  StringPairHolder(StringManager manager) {
    this.manager = manager;
  }
}
