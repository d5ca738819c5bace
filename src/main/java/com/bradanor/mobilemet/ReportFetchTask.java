package com.bradanor.mobilemet;

import android.util.Log;

import com.bradanor.webapi.BaronWebConnector;

import java.util.concurrent.TimeUnit;

/**
 * Base for tasks that fetch one JSON report, parse it into valueType and pass it to validate()
 * together with key. validate returning false, or any exception, counts as a failed attempt.
 */
abstract class ReportFetchTask<K, V> extends FetchTask
{
    final String path;
    final String query;
    final K key;
    final Class<V> valueType;

    ReportFetchTask(WeatherDataFetcher dataFetcher, String path, String query, K key, Class<V> valueType)
    {
        super(dataFetcher);

        this.path = path;
        this.query = query;
        this.key = key;
        this.valueType = valueType;
    }

    @Override
    public void run()
    {
        boolean success = false;

        try
        {
            // Runs on the thread that executes the task. Subclasses post their results to the
            // fetcher's handler rather than touching listeners here.
            V result = this.fetcher.connector.fetchJson(this.path, this.query, this.valueType);
            success = this.validate(this.key, result);

            if (!success)
                Log.e("BaronWx:DataFetcher", String.format("Invalid report (%1$s?%2$s)\n", this.path, this.query));
        }
        catch (BaronWebConnector.RequestFailedException ex)
        {
            // An invalid access key is not logged; the key is reset and the attempt still counts
            // as failed.
            if (ex.invalidAccessKey())
                this.fetcher.application.resetAccessKey(ex.getAccessKey());
        }
        catch (Exception ex)
        {
            Log.e("BaronWx:DataFetcher", String.format("%1$s?%2$s: %3$s\n", this.path, this.query, ex.toString()));
        }
        finally
        {
            // A failed attempt is retried once after five seconds before giving up.
            if (!success)
            {
                // The first failure reschedules this task in five seconds. From the second failure
                // on, requestRun() is called instead.
                this.attempts++;

                if (this.attempts >= 2)
                    this.requestRun();
                else
                    fetcher.taskGate.schedule(this, 5, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * @param key The key passed to the constructor.
     * @param result The parsed document.
     * @return true if the result was accepted, and false if the attempt
     * failed.
     */
    abstract boolean validate(K key, V result);
}
