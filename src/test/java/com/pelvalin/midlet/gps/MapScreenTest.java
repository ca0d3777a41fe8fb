/*
 * Runs the MIDlet in the emulator over the two sample local maps and checks the map screen. It
 * covers descriptor reading, drawing and cycling maps with the star key, panning off both maps and
 * back, keys on a screen whose Context has no managers, and the map settings form. Tests run in
 * name order on one shared MIDlet, so each starts from the screen and settings the previous one
 * left. The leaving test turns following off and back on with FIRE, and the settings test, which
 * hides the map, runs last.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.MapScreen;
import com.pelvalin.midlet.gps.ui.MapSettingsForm;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 6 and 8: the map screen over the local maps, and the map settings */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapScreenTest extends EmulatorTestCase {
	/** the flat colours of the sample maps' images */
	static final int WEST = 0x9fd89f;
	/**
	 * The first drawing test accepts either colour, since it does not fix which map comes first.
	 * After the star key, the other colour must show.
	 */
	static final int NORTH = 0xf2c88c;

	@BeforeClass
	public static void start() throws Exception {
		startMidlet();
		// The fix is awaited so that the map screen has a position to draw around.
		waitFor("a fix", () -> context.getPositionProvider().getActualPosition() != null);
		assertTrue(command(Commands.mapScreen_command) instanceof MapScreen);
	}

	/** A pixel near the centre, off the grid, compass and waypoints */
	static int mapPixel(Image image) {
		return pixel(image, image.getWidth() / 2 + 12, image.getHeight() / 2 + 12);
	}

	@Test
	public void descriptorGivesTheMapNameAndCorners() {
		FileMapLayer map = new FileMapLayer(context, "file:///fs/maps/praha_west.xml");
		assertTrue(map.isDescriptorLoaded());
		assertEquals("Praha West", map.getMapName());
		WGS84ViewPort corners = map.getAvailableViewPort();
		// The four-corner constructor averages the corners into the centre and halves
		// opposite-edge sums into spans, so C is the south-west corner, 50.085 N 14.385 E, with
		// spans of 0.02° by 0.03°.
		assertEquals(50.085, corners.C.getLatitude(), 1e-9);
		assertEquals(14.385, corners.C.getLongitude(), 1e-9);
		assertEquals(0.02, corners.latitude_dimension, 1e-9);
		assertEquals(0.03, corners.longitude_dimension, 1e-9);
		assertEquals(320, corners.xmax);
		assertEquals(320, corners.ymax);
		// a file that is no XML is no map
		assertFalse(new FileMapLayer(context, "file:///fs/maps/praha.wpt").isDescriptorLoaded());
	}

	@Test
	public void drawsTheMapAroundThePositionAndStarCyclesTheMaps() throws Exception {
		MapManager maps = context.getMapManager();
		paint();
		// The wait follows a first paint of the screen and polls for up to 20 s for a chosen map
		// whose image has loaded.
		waitFor("the map image", () -> maps.getActualMap() != null && maps.getActualMap().isMapLoaded());
		int first = mapPixel(paint());
		assertTrue(Integer.toHexString(first), first == WEST || first == NORTH);
		assertEquals("Map 1/2", maps.getMapStatusString());

		// With two maps, the star key moves from map 1/2 to 2/2, and the map pixel must change to
		// the other map's colour.
		key(Canvas.KEY_STAR);
		waitFor("the next map image", () -> maps.getActualMap().isMapLoaded());
		assertEquals("Map 2/2", maps.getMapStatusString());
		assertEquals(first == WEST ? NORTH : WEST, mapPixel(paint()));
	}

	@Test
	public void keysBeforeTheMapsAreScannedChangeNothing() throws Exception {
		// A new Context with only the settings set has none of the managers that the start
		// publishes. This is the state before the maps are scanned.
		Context scanning = new Context();
		scanning.setSettings(context.getSettings());
		display.setCurrent(new MapScreen(scanning, "Map", midlet));
		key(Canvas.KEY_STAR);
		key(Canvas.KEY_NUM9);
		// Key 9 switches to the online source, as OnlineMapTest shows, so the setting staying
		// false shows that the key did nothing.
		assertFalse(context.getSettings().isOnlineMapSource());
		assertTrue(command(Commands.mapScreen_command) instanceof MapScreen);
	}

	@Test
	public void leavingBothMapsShowsNoMapsAndComingBackTheMapAgain() throws Exception {
		MapManager maps = context.getMapManager();
		// With following off, arrow keys move the view instead of keeping it on the fix.
		key(-5); // FIRE: following off
		// Six presses of a third of a view each move the view two widths east, off both sample
		// maps.
		for (int i = 0; i < 6; i++) {
			key(-4); // RIGHT, a third of the view east
			paint();
		}
		assertNull(maps.getActualMap());
		assertEquals("No maps for this position", maps.getMapStatusString());
		// With no map, the background colour shows at the map pixel.
		assertEquals(MapScreen.BG_COLOR, mapPixel(paint()));

		for (int i = 0; i < 6; i++) {
			key(-3); // LEFT
			paint();
		}
		waitFor("the map image", () -> maps.getActualMap() != null && maps.getActualMap().isMapLoaded());
		assertEquals("Map 1/2", maps.getMapStatusString());
		int pixel = mapPixel(paint());
		assertTrue(Integer.toHexString(pixel), pixel == WEST || pixel == NORTH);
		// FIRE again turns following back on for the next test.
		key(-5);
	}

	@Test
	public void mapSettingsShowTheCurrentLayersAndSaveHidesTheMap() throws Exception {
		// With the waypoint layer off, the form's first layer (index 0) shows unselected, while
		// index 2, the map layer, stays selected.
		key(Canvas.KEY_NUM7); // the waypoint layer off, on the map screen
		MapSettingsForm form = (MapSettingsForm) command(Commands.mapSettingsScreen_command);
		ChoiceGroup layers = (ChoiceGroup) form.get(0);
		assertFalse(layers.isSelected(0));
		assertTrue(layers.isSelected(2));
		assertEquals(context.getSettings().getOnlineMapZoom(), ((Gauge) form.get(2)).getValue());

		layers.setSelectedIndex(2, false);
		command(Commands.settings_save_command);
		assertFalse(context.getSettings().isShowMap());
		// A fresh SettingsModel also reads false, so the save was stored and not only set on the
		// context.
		assertFalse(new SettingsModel().isShowMap());
		command(Commands.mapScreen_command);
		assertEquals(MapScreen.BG_COLOR, mapPixel(paint()));
	}
}
