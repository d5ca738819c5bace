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

  /**
   * Private, so only the byte-taking constructor creates instances.
   */
  private StringPairHolder(StringManager manager) {
    this.manager = manager;
  }

  // The byte parameter is unused; it only selects this constructor.
  StringPairHolder(StringManager manager, byte ignored) {
    this(manager);
  }
}
