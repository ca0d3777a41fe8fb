/*
 * Starts the MIDlet once and checks, in name order, the GPS Info screen's first fix, the Log
 * screen's entries, and the managers the start published. The info test runs first, while the info
 * screen that the start shows is still current. The log test switches to the log screen, and the
 * last test returns to the info screen by command.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.InfoScreen;
import com.pelvalin.midlet.gps.ui.LoggerScreen;

import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2 and 14: the start, the GPS Info screen and the Log screen */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletStartTest extends EmulatorTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startMidlet();
	}

	@Test
	public void infoScreenShowsTheFirstFix() throws Exception {
		InfoScreen info = (InfoScreen) display.getCurrent();
		// "unknown" is the label text before the first fix. The values then come from the first
		// record of stubs/track.txt, shown in degrees and minutes, with a speed of 5 m/s × 3.6 =
		// 18.0 km/h, as in HelpersTest.
		waitFor("a fix", () -> !text(info, "Lat:").equals("unknown"));
		assertEquals("AVAILABLE", text(info, "State:"));
		assertEquals("N 50 05.700", text(info, "Lat:"));
		assertEquals("E 14 24.000", text(info, "Lon:"));
		assertEquals("18.0 km/h", text(info, "Speed:"));
		assertEquals("0.0", text(info, "Course:"));
		assertEquals("250.0 m", text(info, "Altitude:"));
		assertEquals("5.0 m", text(info, "Accuracy:"));
		assertEquals("10.0 m", text(info, "Vert. acc:"));
	}

	@Test
	public void logScreenListsMapsAndWaypointFilesWithTheirTimes() throws Exception {
		LoggerScreen log = (LoggerScreen) command(Commands.logScreen_command);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < log.size(); i++) {
			StringItem item = (StringItem) log.get(i);
			// Each entry must start with a bracketed time of three colon-separated numbers of any
			// length.
			assertTrue(item.getText(), item.getText().matches("\\[\\d+:\\d+:\\d+\\] .*"));
			all.append(item.getText()).append('\n');
		}
		// Both map descriptors and both waypoint files come from the copied sample card.
		assertTrue(all.toString(), all.indexOf("Map added:praha_west.xml") != -1);
		assertTrue(all.toString(), all.indexOf("Map added:praha_north.xml") != -1);
		assertTrue(all.toString(), all.indexOf("Reading WP file file:///fs/maps/praha.wpt") != -1);
		assertTrue(all.toString(), all.indexOf("Reading WP file file:///fs/MyStuff/GPSka/waypoints.txt") != -1);
	}

	@Test
	public void startShowsInfoScreenAndPublishesManagers() throws Exception {
		assertTrue(command(Commands.infoScreen_command) instanceof InfoScreen);
		// The counts are those of the sample card: 2 maps and 4 waypoints.
		assertEquals(2, context.getMapManager().getMaps().size());
		assertEquals(4, context.getWpManager().getAllWayPoints().size());
		assertTrue(context.getHttpAgent() != null);
		assertTrue(GPSkaMIDlet.getInstance() == midlet);
	}
}
