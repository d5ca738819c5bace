/*
 * Runs once for the whole test run, ahead of any test: it starts the server and makes one HTTPS
 * call to it.
 */
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import standin.server.StandInServer;

/**
 * Starts the stand-in server before the first test, so the JVM trusts its certificate before the
 * app's Application (created for every test) builds its web connector and with it the HTTPS
 * socket factory it keeps. One HTTPS request here also sets up the JVM's TLS classes with its own
 * security providers, before a test sandbox puts Conscrypt in front of them.
 */
public class StandInListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StandInServer.start();
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://localhost:" + StandInServer.HTTPS_PORT + "/").openConnection();
		// openConnection alone does not connect; asking for the response code makes the request
		// and its TLS handshake happen here.
		c.getResponseCode();
		c.disconnect();
	}
}
