package com.bradanor.mobilemet;

/**
 * Saved by ordinal in the options, so reordering changes the meaning of stored settings.
 */
public enum SybeMexApplication$UpdateFrequency {
    LOW, MEDIUM, HIGH
}
