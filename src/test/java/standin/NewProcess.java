/*
 * Resets one static field of the app through reflection at the start of every test's application
 * setup.
 */
package standin;

import com.bradanor.mobilemet.SybeMexConfig;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test opens the app in a new process, as a device would: Robolectric keeps the app's own
 * static fields from one test to the next, so the ones that outlive an Application object are
 * cleared before the test's Application is created (the ui.zip that SybeMexConfig opened, which
 * an earlier test's download left).
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		// The field is matched by name only, so renaming archive in SybeMexConfig makes this fail
		// at run time rather than at compile time.
		ReflectionHelpers.setStaticField(SybeMexConfig.class, "archive", null);
	}
}
