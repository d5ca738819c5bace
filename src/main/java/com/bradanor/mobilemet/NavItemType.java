/*
 * Kinds of item a NavItem can carry as its type.
 */
package com.bradanor.mobilemet;

enum NavItemType {
  STD_ALERTS,
  STD_CURRENT_CONDITIONS,
  STD_RSS,
  STD_TWITTER,
  STD_MAP,
  STD_WEB,
  STD_EXTWEB,
  STD_MEDIA;
}
