/*
 * On the tablet layout, reaches the Home page of tiles from a started shell and checks the tiles.
 * It checks the news tile's newest title, the width of the radio buttons and playback, and that
 * the station, image and news tiles open their pages. It uses NewsTest's start, newest and HOST.
 */
package com.bradanor.mobilemet;

import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** E6: the tablet's home tiles show their content and each opens its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
public class TabletHomeTest {
	@Test
	public void tilesShowTheirContentAndOpenTheirPages() {
		Phone phone = NewsTest.start();
		// A fresh shell opens on the current conditions; the tiles are the Home page.
		phone.menu("home");
		phone.tap("Home");
		phone.menu("home");
		phone.settle(1000);
		assertTrue(phone.screen().contains("TextView #title \"" + NewsTest.newest(phone)[0] + "\""));
		// The radio tile's buttons are as wide as their words.
		Button play = (Button) phone.find("start_button");
		// A button is wide enough when its width covers the left padding, the width of its first
		// text line and the right padding; a narrower button would clip its label.
		assertTrue(play.getWidth() >= play.getTotalPaddingLeft() + play.getLayout().getLineWidth(0) + play.getTotalPaddingRight());

		phone.tap("start_button");
		// Phone.screen is a text dump of the screen; the sound line names the stream address that
		// playback started.
		assertTrue(phone.screen().contains("sound: playing " + NewsTest.HOST + "/live-64"));
		phone.tap("stop_button");

		phone.tap("Station");
		assertTrue(phone.screen().contains("(on top) --\nFrameLayout #content\n  WebView #content \"Station tweets\""));
		phone.back();

		phone.tap("image#3");
		assertTrue(phone.screen().contains("WebView #content \"<" + NewsTest.HOST + "/www/index.html>"));
		phone.back();

		phone.tap("Weather news");
		phone.settle(1000);
		assertTrue(phone.screen().contains("TextView #item_title \"Tornado Warning near Madison, AL\""));
	}
}
