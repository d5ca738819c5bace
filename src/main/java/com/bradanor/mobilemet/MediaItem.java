/*
 * Nav item of type STD_MEDIA that carries one MediaEntry.
 */
package com.bradanor.mobilemet;

final class MediaItem extends NavItem {

  final MediaEntry media;

  MediaItem(MediaEntry media) {
    super(NavItemType.STD_MEDIA);
    this.media = media;
  }
}
