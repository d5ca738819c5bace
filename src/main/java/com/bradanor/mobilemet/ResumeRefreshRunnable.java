/*
 * Clears the fetcher's pending-query flag and then notifies its update listeners, so listeners
 * already see the flag as false.
 */
package com.bradanor.mobilemet;

final class ResumeRefreshRunnable implements Runnable
    {
        final WeatherDataFetcher fetcher;

        ResumeRefreshRunnable(WeatherDataFetcher dataFetcher)
        {
            this.fetcher = dataFetcher;
        }

        @Override
        public final void run()
        {
            this.fetcher.queryPending = false;

            this.fetcher.notifyUpdateListeners();
        }
    }
