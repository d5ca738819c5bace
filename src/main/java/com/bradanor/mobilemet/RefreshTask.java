/*
 * Runnable that calls refreshData on its WeatherLandingPage when run.
 */
package com.bradanor.mobilemet;

final class RefreshTask implements Runnable {

  final WeatherLandingPage page;

  RefreshTask(WeatherLandingPage page) {
      this.page = page;
  }

  @Override
  public final void run() {
    page.refreshData();
  }
}
