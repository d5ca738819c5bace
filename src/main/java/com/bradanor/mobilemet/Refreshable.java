/*
 * Contract for objects that expose a no-argument refresh call.
 */
package com.bradanor.mobilemet;

interface Refreshable {

  public abstract void refresh();
}
