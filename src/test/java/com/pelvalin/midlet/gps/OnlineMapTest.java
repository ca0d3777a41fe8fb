/*
 * Runs the MIDlet with its HTTP going through a local MapServer set as the proxy, and checks the
 * online map source, ZalneNixProvider. The first test switches to it with key 9, waits for four
 * tiles, zooms with key 3, finds that the star key keeps the online map, and switches back with
 * key 9. Tests run in name order, so the settings test starts with the file source that the first
 * test restored.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.MapScreen;
import com.pelvalin.midlet.gps.ui.MapSettingsForm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Image;

import mapserver.MapServer;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import zalnenix.ZalneNixProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: the online map, against the map server stand-in reached as a proxy */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineMapTest extends EmulatorTestCase {

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server take a free port, and the proxy properties are set before the
		// MIDlet starts, so its requests reach that server.
		int port = MapServer.start(0).getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		startMidlet();
		waitFor("a fix", () -> context.getPositionProvider().getActualPosition() != null);
		assertTrue(command(Commands.mapScreen_command) instanceof MapScreen);
	}

	private static void waitForFourTiles() throws Exception {
		// The progress text reaching 4/4 shows that all four tiles have arrived. The pixel checks
		// then confirm they were drawn.
		waitFor("four tiles", () -> "Loading maps 4/4".equals(context.getProgressStatusText()));
		Image image = paint();
		// the four tiles cover the whole view: the stand-in's tiles are of two colours
		for (int x = 1; x <= 3; x += 2) {
			for (int y = 1; y <= 3; y += 2) {
				int pixel = pixel(image, image.getWidth() * x / 4 + 3, image.getHeight() * y / 4 + 3);
				assertTrue(Integer.toHexString(pixel), pixel == 0xdde8f4 || pixel == 0xf4eedd);
			}
		}
	}

	@Test
	public void calibratesLoadsAndDrawsFourTilesZoomsAndGoesBack() throws Exception {
		MapManager maps = context.getMapManager();
		key(Canvas.KEY_NUM9);
		assertTrue(context.getSettings().isOnlineMapSource());
		waitForFourTiles();
		assertTrue(maps.getActualMap() instanceof ZalneNixProvider);
		// 50.095 N 14.4 E in the stand-in's projection, rounded to the 0x40000 tiles of zoom 10
		assertEquals("10_8a00000_6380000", maps.getActualMap().getMapName());

		key(Canvas.KEY_NUM3);
		waitForFourTiles();
		// The map name begins with the zoom, as "10_" did before key 3.
		assertEquals(12, ((ZalneNixProvider) maps.getActualMap()).getActualZoom());
		assertTrue(maps.getActualMap().getMapName().startsWith("12_"));
		key(Canvas.KEY_STAR); // no local map in place of the online one
		assertTrue(maps.getActualMap() instanceof ZalneNixProvider);

		// Key 9 goes back to the file source, and the star key does not.
		key(Canvas.KEY_NUM9);
		assertTrue(maps.getActualMap() instanceof FileMapLayer);
	}

	@Test
	public void mapSettingsSwitchToTheOnlineSource() throws Exception {
		MapSettingsForm form = (MapSettingsForm) command(Commands.mapSettingsScreen_command);
		ChoiceGroup source = (ChoiceGroup) form.get(1);
		// The source starts as file maps because the previous test switched back with key 9.
		assertEquals(SettingsModel.MAPSOURCE_FILE, source.getSelectedIndex());
		source.setSelectedIndex(SettingsModel.MAPSOURCE_ONLINE, true);
		command(Commands.settings_save_command);
		// Saving the form replaces the actual map at once, before the map screen is shown again.
		assertTrue(context.getMapManager().getActualMap() instanceof ZalneNixProvider);
		command(Commands.mapScreen_command);
		waitForFourTiles();
	}
}
