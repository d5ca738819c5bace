/*
 * Checks the Engine singleton. A key and secret set on Engine, and the setUseSSL switch, must
 * reach a session taken from it before the calls; the switch changes the scheme of the URLs that
 * session builds. clearCache is checked with a file over 5 MiB in the cache folder and an empty
 * file in the files folder.
 */
package com.bradanor.velocityweather.Core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: key and secret, the SSL switch and cache clearing.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    @Test
    public void keySecretAndSslReachTheActiveSession() {
        Engine engine = Engine.getInstance();
        // The session is taken before the key is set, which shows that the change reaches an
        // existing session.
        Session session = engine.activeSession();
        engine.setKeyAndSecret("key-one", "secret");
        assertEquals("key-one", session.getKey());

        engine.setUseSSL(false);
        String plain = session.makeMetaURL("reports/x.json");
        engine.setUseSSL(true);
        String secure = session.makeMetaURL("reports/x.json");

        // Expected form: scheme, host, optional path segments, the key, the requested path, then a
        // numeric ts and a sig query value.
        assertTrue(plain, plain.matches("http://[^/]+(/[^/]+)*/key-one/reports/x\\.json\\?ts=\\d+&sig=.+"));
        assertTrue(secure, secure.startsWith("https://") && secure.contains("/key-one/reports/x.json?ts="));
    }

    @Test
    public void clearCacheDeletesOnlyFoldersOverFiveMegabytes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File big = new File(context.getCacheDir(), "big.bin");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte over the limit; setLength sizes the
            // file without writing data to it.
            file.setLength(5 * 1024 * 1024 + 1);
        }
        File small = new File(context.getFilesDir(), "small.txt");
        small.createNewFile();

        Engine.clearCache(context);

        assertFalse(big.exists());
        assertTrue(small.exists());
    }
}
