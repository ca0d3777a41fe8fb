/*
 * Starts the MIDlet, waits for a fix and checks the navigation screen: aiming at the Castle
 * waypoint, key 0 switching the light setting, and UP zooming when no fix is left. Each test
 * reaches its screen by command. The last test destroys the position provider, so no fix comes
 * after its trip reset.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.NavigationScreen;
import com.pelvalin.midlet.gps.ui.WayPointScreen;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 9: the navigation screen with a waypoint as its target */
public class NavigationTest extends EmulatorTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startMidlet();
		waitFor("a fix", () -> context.getPositionProvider().getActualPosition() != null);
	}

	@Test
	public void navigateToAWaypointAimsTheNavigatorAtIt() throws Exception {
		WayPointScreen list = (WayPointScreen) command(Commands.waypoints_command);
		// The Castle row is looked up by name, since its index depends on the order in which the
		// waypoint files are read.
		list.setSelectedIndex(WaypointsTest.indexOf(list, "Castle"), true);
		assertTrue(command(Commands.waypoint_navigate_command) instanceof NavigationScreen);
		Navigator navigator = context.getNavigator();
		assertEquals("Castle", navigator.getToName());
		// from the start of the track, 50.095 N 14.4 E, to the castle at 50.0906 N 14.4003 E
		Position4D start = new Position4D(50.095, 14.4, 0);
		// 0.0044° of latitude is about 489.3 m south, and 0.0003° of longitude at 50.09 N is about
		// 21.4 m east. Together they give √(489.3² + 21.4²) ≈ 489.7 m at a bearing of 180 −
		// atan(21.4 / 489.3) ≈ 177.5°.
		assertEquals(489.7, navigator.getDistanceToTarget(start), 1);
		assertEquals(177.5, navigator.getAzimuthToTaget(start), 0.5);
	}

	@Test
	public void keyZeroTurnsTheLightSettingOnAndOff() throws Exception {
		assertTrue(command(Commands.navScreen_command) instanceof NavigationScreen);
		key(Canvas.KEY_NUM0);
		assertTrue(context.getSettings().isLight());
		key(Canvas.KEY_NUM0);
		assertFalse(context.getSettings().isLight());
	}

	@Test
	public void upWithNoPositionInTheTrackLogChangesTheScaleAndKeysStillWork() throws Exception {
		context.getPositionProvider().destroy(); // the track has ended: no fix after the reset
		command(Commands.reset_trip_command);
		assertTrue(command(Commands.navScreen_command) instanceof NavigationScreen);
		int[] before = pixels(paint());
		key(-1); // UP: zoom in, the scale label changes
		// Every pixel of the screen is compared, so any change, such as the scale label, counts.
		assertFalse(Arrays.equals(before, pixels(paint())));
		boolean light = context.getSettings().isLight();
		key(Canvas.KEY_NUM0);
		// The check is relative, so it holds whatever the light setting was before.
		assertEquals(!light, context.getSettings().isLight());
	}

	private static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		// A scanlength equal to the width packs the rows one after another into the array.
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return rgb;
	}
}
