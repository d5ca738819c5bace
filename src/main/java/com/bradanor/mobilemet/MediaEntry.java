/*
 * Immutable value holding a stream url with the title and subtitle shown beside it.
 */
package com.bradanor.mobilemet;

/**
 * An audio stream from the configuration: its url (media) and the texts shown with it.
 */
final class MediaEntry {

  final String media;
  final String title;
  final String subtitle;

  MediaEntry(String media, String title, String subtitle) {
    this.media = media;
    this.title = title;
    this.subtitle = subtitle;
  }
}
