/*
 * Process-wide SDK settings and cleanup, held in a lazily created singleton. The singleton keeps
 * the API key and secret, the measurement system, the SSL flag and one shared Session, and a
 * static clearCache empties app storage directories that grow past a size limit. setKeyAndSecret
 * should run first: the key and secret getters throw ApiClientException on a missing value, and
 * activeSession builds the Session from whatever key and secret are set when it is first
 * requested.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Engine {
    static public boolean fixParallelLines = false;
    private String consumerKey;
    private String consumerSecret;
    private Session session;
    /**
     * Defaults are IMPERIAL units with SSL on until the setters change them.
     */
    private MeasurementSystem measurementSystem = MeasurementSystem.IMPERIAL;
    private boolean useSSL = true;
    /**
     * volatile makes a fully built instance visible to other threads for the double-checked lock
     * in getInstance.
     */
    private static volatile Engine instance = null;

    public static Engine getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two engines.
        if (instance == null) {
            synchronized (Engine.class){
                if (instance == null) {
                    instance = new Engine();
                }
            }
        }
        return instance;
    }

    public void setKeyAndSecret(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        // A Session that already exists gets the new credentials too, so replacing them later
        // still reaches it.
        if(null != session){
            session.setKeyAndSecret(consumerKey, consumerSecret);
        }
    }

    public String getConsumerKey() throws ApiClientException {
        if(null == consumerKey){
            throw new ApiClientException(this,"Api key is null. Try Engine.getInstance().setKeyAndSecret(baron_key, baron_secret); before using SDK.");
        }
        return consumerKey;
    }

    public String getConsumerSecret() throws ApiClientException {
        if(null == consumerSecret){
            throw new ApiClientException(this,"Api secret is null. Try Engine.getInstance().setKeyAndSecret(baron_key, baron_secret); before using SDK.");
        }
        return consumerSecret;
    }

    public Session activeSession() {
        if (session == null) {
            // The Session is created once, and later key changes reach it through setKeyAndSecret
            // rather than through a new Session.
            session = new Session(consumerKey, consumerSecret);
        }

        return session;
    }

    public MeasurementSystem getMeasurementSystem() {
        return measurementSystem;
    }

    public void setMeasurementSystem(MeasurementSystem measurementSystem) {
        this.measurementSystem = measurementSystem;
    }

    public boolean isUseSSL() {
        return useSSL;
    }

    public void setUseSSL(boolean useSSL) {
        this.useSSL = useSSL;
    }

    // Public methods

    public static void clearCache(Context context)
    {
        // Each directory has its own try, so an exception in one does not stop the rest from being
        // checked.
        try {
            // dump context cache
            File dir = context.getCacheDir();
            // The limit is 1024 * 1024 * 5 = 5,242,880 bytes of files directly inside the
            // directory. Deleting removes the directory itself as well as its contents.
            if (directorySize(dir) > 1024 * 1024 * 5) {
                if (dir != null && dir.isDirectory()) {
                    deleteRecursive(dir);
                    Log.e("Engine", "context.getCacheDir() cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // delete contents of databases folder
            File dir = context.getCacheDir();
            // The databases folder is found as a sibling of the cache directory under the same
            // parent.
            File databasesDir = new File(new File(dir.getParent()), "databases");
            if (directorySize(databasesDir) > 1024 * 1024 * 5) {
                if (databasesDir.isDirectory()) {
                    deleteRecursive(databasesDir);
                    Log.e("Engine", "databasesDir cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // dump external context cache
            File dir = context.getExternalCacheDir();
            if (directorySize(dir) > 1024 * 1024 * 5) {
                if (dir != null && dir.isDirectory()) {
                    deleteRecursive(dir);
                    Log.e("Engine", "context.getExternalCacheDir() cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // dump files context folder
            File dir = context.getFilesDir();
            if (directorySize(dir) > 1024 * 1024 * 5) {
                if (dir != null && dir.isDirectory()) {
                    deleteRecursive(dir);
                    Log.e("Engine", "context.getFilesDir() cleared");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean deleteRecursive(File fileOrDirectory) {
        boolean success = false;
        // Children are deleted depth-first, and the first failure returns false at once, leaving
        // the remaining children and this directory in place.
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list()) {
                success = deleteRecursive(new File(fileOrDirectory, child));
                if (!success) {return false;}
            }
        success = fileOrDirectory.delete();
        return success;
    }

    private static long directorySize(File dir) {
        long size = 0;
        // Only regular files directly in dir count, so a 3 MB file plus a subfolder holding 10 MB
        // sums to 3 MB, below the limit.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    public enum MeasurementSystem
    {
        /**
         * getCode gives 0 for METRIC and 1 for IMPERIAL.
         */
        METRIC(0),
        IMPERIAL(1);
        private int code;

        private MeasurementSystem(int code) {
            this.code = code;
        }

        public final int getCode() { return this.code; }
    }
    public static class ApiClientException extends Exception {
        final Engine engine;

        public ApiClientException(Engine apiClient, String message) {
            super(message);
            engine = apiClient;
        }
    }
}
