/*
 * Replaces two View steps of Robolectric's WebView shadow so that measuring and layout size the
 * view as its parent asks.
 */
package standin;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The device's web view takes the room its layout gives it, as a real one does (Robolectric's
 * keeps a size of 0 by 0); all else is Robolectric's.
 */
@Implements(WebView.class)
public class WebViewShadow extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected void onMeasure(int widthSpec, int heightSpec) {
		// With a minimum of 0, getDefaultSize gives the spec's size for EXACTLY and AT_MOST and 0
		// for UNSPECIFIED: EXACTLY 300 gives 300.
		real.new PrivateAccess().setMeasuredDimension(View.getDefaultSize(0, widthSpec), View.getDefaultSize(0, heightSpec));
	}

	@Implementation
	protected boolean setFrame(int left, int top, int right, int bottom) {
		// Runs View's own setFrame, so getWidth and getHeight return the bounds that layout set.
		return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
	}
}
