/*
 * Contract for items that report a long id through getId.
 */
package com.bradanor.mobilemet;

interface IdentifiedItem {

  public abstract long getId();
}
