/*
 * Drives the app on a simulated phone from a text script. main filters one framework message out
 * of standard error, passes the command source to the test through a system property, and runs
 * this class under JUnit. The test reads the start location, optional qualifiers and an
 * environment switch, launches the phone and prints its first screen. It then echoes and runs each
 * line until end of input or "quit". A failing command prints an error and the session goes on;
 * the exit code follows JUnit's result.
 */
package com.bradanor.mobilemet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The program's start (README): opens the app from the launcher on a phone and runs the typed
 * commands of {@link Phone#run}, one a line, from a file or from standard input.
 * Usage: PhoneSession [COMMANDS-FILE | -]; the device starts at -Dphone.location=LAT,LON (a place
 * the stand-in server has stations near; "none" for a device that does not know where it is).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneSession {

	@Test
	public void session() throws Exception {
		// "-" or an unset property reads standard input; any other value is opened as a file path.
		String source = System.getProperty("phone.commands", "-");
		BufferedReader in = source.equals("-") ? new BufferedReader(new InputStreamReader(System.in))
				: new BufferedReader(new FileReader(source));
		String where = System.getProperty("phone.location", "34.73,-86.59");
		double[] latLon = null;
		if (!where.equals("none")) {
			String[] p = where.split(",");
			// For example "34.73,-86.59" gives latitude 34.73 and longitude -86.59.
			latLon = new double[] { Double.parseDouble(p[0]), Double.parseDouble(p[1]) };
		}
		String qualifiers = System.getProperty("phone.qualifiers", "");
		if (!qualifiers.isEmpty())
			org.robolectric.RuntimeEnvironment.setQualifiers(qualifiers);
		// The alerts module's locations tab as its default-locations screen (a setting of the module
		// that this app leaves off): PHONE_ALERT_LOCATIONS=default.
		if ("default".equals(System.getenv("PHONE_ALERT_LOCATIONS")))
			com.sybemex.bsalerts.bsalerts.UniversalSettings.defaultLocationsLayout = true;
		// latLon stays null when the location is "none".
		Phone phone = Phone.launch(latLon);
		System.out.print(phone.screen());
		System.out.flush();
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().equalsIgnoreCase("quit"))
				break;
			System.out.println("> " + line);
			try {
				// Catching per line keeps one bad command from ending the whole session.
				System.out.print(phone.run(line));
			} catch (Exception e) {
				System.out.println("error: " + e);
				if (Boolean.getBoolean("phone.trace"))
					e.printStackTrace(System.out);
			}
			System.out.flush();
		}
	}

	public static void main(String[] args) throws Exception {
		// Robolectric's resource tables print "Invalid ID 0x00000000." for every lookup of id 0 that
		// the framework makes; that line says nothing about the app.
		final java.io.PrintStream err = System.err;
		// Bytes collect until a newline, so the filter always tests a whole line before forwarding
		// it.
		System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
			private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

			@Override
			public void write(int b) {
				line.write(b);
				if (b == '\n') {
					String text = line.toString();
					line.reset();
					if (!text.startsWith("Invalid ID 0x00000000"))
						err.print(text);
				}
			}
		}, true));
		// session() runs inside the JUnit runner and cannot see args, so the path travels as a
		// property.
		System.setProperty("phone.commands", args.length > 0 ? args[0] : "-");
		JUnitCore junit = new JUnitCore();
		// Starts the stand-in server before the app is created, as the tests do.
		junit.addListener(new StandInListener());
		Result result = junit.run(PhoneSession.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		// Exits 0 only when the session test passed, 1 otherwise.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
