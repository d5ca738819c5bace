/*
 * Stand-in for ColorPickerDialog (afzkl.development.colorpickerview.dialog), a colour-picker
 * library that no registry here serves. Only the members the app calls. An AlertDialog with
 * sliders for hue, saturation, brightness and (if shown) alpha, a row of preset swatches and a
 * preview of the chosen colour; getColor gives the chosen colour. Each swatch is named by its
 * content description, and each slider by its label. The caller adds the buttons.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerDialog extends AlertDialog {
	private static final int[] SWATCHES = {
		Color.WHITE, Color.LTGRAY, Color.GRAY, Color.BLACK, Color.RED,
		0xFFFF8800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA
	};
	private static final String[] SWATCH_NAMES = {
		"White", "Light gray", "Gray", "Black", "Red", "Orange", "Yellow", "Green", "Cyan", "Blue", "Magenta"
	};

	private final float[] hsv = new float[3];
	private int alpha;
	private final SeekBar hueBar, saturationBar, valueBar, alphaBar;
	private final TextView alphaLabel;
	private final View preview;
	private boolean settingBars = false;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		preview = new View(context);
		root.addView(preview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));

		LinearLayout swatches = new LinearLayout(context);
		swatches.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < SWATCHES.length; i++) {
			final int swatch = SWATCHES[i];
			View v = new View(context);
			v.setBackgroundColor(swatch);
			v.setContentDescription(SWATCH_NAMES[i]);
			v.setOnClickListener(view -> setColor((alpha << 24) | (swatch & 0x00FFFFFF)));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (32 * density), 1f);
			lp.setMargins(2, pad / 2, 2, pad / 2);
			swatches.addView(v, lp);
		}
		root.addView(swatches);

		// The hue bar shows the colour wheel as a gradient.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		hueBar = addBar(context, root, "Hue", 360);
		hueBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, hues));
		saturationBar = addBar(context, root, "Saturation", 100);
		valueBar = addBar(context, root, "Brightness", 100);
		alphaBar = addBar(context, root, "Opacity", 255);
		alphaLabel = (TextView) root.getChildAt(root.getChildCount() - 2);
		setAlphaSliderVisible(false);

		setView(root);
		setColor(initialColor);
	}

	private SeekBar addBar(Context context, LinearLayout root, String label, int max) {
		TextView text = new TextView(context);
		text.setText(label);
		root.addView(text);
		SeekBar bar = new SeekBar(context);
		bar.setId(View.generateViewId());
		text.setLabelFor(bar.getId());
		bar.setContentDescription(label);
		bar.setMax(max);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (!settingBars) {
					readBars();
				}
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		root.addView(bar);
		return bar;
	}

	/** Shows the opacity slider; while hidden, the colour keeps the alpha it was given. */
	public void setAlphaSliderVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		alphaLabel.setVisibility(visibility);
		alphaBar.setVisibility(visibility);
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	private void setColor(int color) {
		alpha = Color.alpha(color);
		Color.colorToHSV(color, hsv);
		settingBars = true;
		hueBar.setProgress(Math.round(hsv[0]));
		saturationBar.setProgress(Math.round(hsv[1] * 100));
		valueBar.setProgress(Math.round(hsv[2] * 100));
		alphaBar.setProgress(alpha);
		settingBars = false;
		preview.setBackgroundColor(getColor());
	}

	private void readBars() {
		hsv[0] = hueBar.getProgress() % 360;
		hsv[1] = saturationBar.getProgress() / 100f;
		hsv[2] = valueBar.getProgress() / 100f;
		alpha = alphaBar.getProgress();
		preview.setBackgroundColor(getColor());
	}
}
