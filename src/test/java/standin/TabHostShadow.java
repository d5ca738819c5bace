/*
 * Registers shadows for TabHost and TabSpec that have no @Implementation methods, so the real
 * methods run; TabHost still gets ShadowViewGroup's behaviour through the superclass.
 */
package standin;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's TabHost is Android's own: these shadows take the place of Robolectric's TabHost
 * and TabSpec shadows (which keep tab specs aside and look for the tab widget in the activity's
 * window) and implement nothing, so TabHost's own code runs.
 */
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
