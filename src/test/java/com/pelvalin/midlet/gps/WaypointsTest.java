/*
 * Exercises the waypoint screens through emulator commands, with setup waiting for a first fix
 * before any test. The tests cover the list built from the sample files plus the internal file,
 * and a new waypoint written to the internal OziExplorer file and read back by a fresh
 * WayPointManager. They also cover editing a waypoint from a file whose last line has no newline,
 * deleting, and commands on an empty list. Tests run in name order on one MIDlet and share its
 * files, so the internal file's lines and the list contents depend on the tests before.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.WayPointScreen;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 11, 12 and 13: the waypoint list, a new waypoint saved, and deleting */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WaypointsTest extends EmulatorTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startMidlet();
		waitFor("a fix", () -> context.getPositionProvider().getActualPosition() != null);
	}

	/**
	 * Copies the item texts of an LCDUI List in display order.
	 */
	static List<String> names(javax.microedition.lcdui.List list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			names.add(list.getString(i));
		}
		return names;
	}

	static int indexOf(javax.microedition.lcdui.List list, String name) {
		// Gives -1 when no item has that name.
		return names(list).indexOf(name);
	}

	private static List<String> internalFile() throws Exception {
		// The internal waypoint file sits under the emulator's file system in the user's home
		// directory.
		Path file = Paths.get(System.getProperty("user.home"), ".microemulator/filesystem/fs/MyStuff/GPSka/waypoints.txt");
		return Files.readAllLines(file);
	}

	@Test
	public void listHoldsTheSampleFilesWaypointsWithInternalOnesStarred() throws Exception {
		WayPointScreen list = (WayPointScreen) command(Commands.waypoints_command);
		// File waypoints come first; the internal one is marked with a trailing star.
		assertEquals(Arrays.asList("Castle", "Letna", "Strahov", "Home*"), names(list));
	}

	@Test
	public void newWaypointIsSavedToTheInternalFileAndReadBack() throws Exception {
		command(Commands.waypoints_command);
		Form editor = (Form) command(Commands.waypoint_new_command);
		((TextField) editor.get(1)).setString("Cafe");
		((TextField) editor.get(2)).setString("Coffee break");
		// The editor's latitude and longitude texts are kept and parsed again below, to compare
		// with what was saved.
		String latitude = ((TextField) editor.get(3)).getString();
		String longitude = ((TextField) editor.get(4)).getString();
		assertEquals("Saved", ((Alert) command(Commands.waypoint_save_command)).getTitle());

		List<String> lines = internalFile();
		// The expected file has four header lines, then Home as record 1 and Cafe as record 2, six
		// lines in all.
		assertEquals(6, lines.size());
		assertEquals("OziExplorer Waypoint File Version 1.1", lines.get(0));
		assertEquals("2,Cafe,", lines.get(5).substring(0, 7));

		WayPointManager manager = new WayPointManager(context);
		// run is called on this thread, so the reading is finished before the checks.
		manager.run();
		WayPoint cafe = (WayPoint) manager.getAllWayPoints().lastElement();
		assertEquals("Cafe", cafe.getName());
		assertEquals("Coffee break", cafe.getDescription());
		assertEquals(WayPointManager.SYSTEM_SOURCE_ID, cafe.getSourceId());
		Position4D saved = new Position4D(Helpers.parseWGS84Coordinate(latitude), Helpers.parseWGS84Coordinate(longitude), 0);
		// The reread position must lie within 1 cm of the shown coordinates.
		assertEquals(0, cafe.getPosition().distanceTo(saved), 0.01);
	}

	@Test
	public void lastLineWithoutNewlineIsReadAndLongTextsCanBeEdited() throws Exception {
		// The last record has no closing CRLF, yet it must still be read.
		String file = "OziExplorer Waypoint File Version 1.1\r\nWGS 84\r\nReserved 2\r\nReserved 3\r\n"
				+ "1,Hradcanske namesti,50.0897,14.3975,0, 0, 1, 4, 0, 65535,Square in front of the castle,0,0,0,0";
		context.getWpManager().readWPTFile(new java.io.ByteArrayInputStream(file.getBytes()), "hrad.wpt");
		WayPoint square = (WayPoint) context.getWpManager().getAllWayPoints().lastElement();
		assertEquals("Hradcanske namesti", square.getName());
		assertEquals("Square in front of the castle", square.getDescription());

		WayPointScreen list = (WayPointScreen) command(Commands.waypoints_command);
		list.setSelectedIndex(indexOf(list, "Hradcanske namesti"), true);
		Form editor = (Form) command(Commands.waypoint_edit_command);
		assertEquals("Hradcanske namesti", ((TextField) editor.get(1)).getString());
		assertEquals("Square in front of the castle", ((TextField) editor.get(2)).getString());
		// Removing the waypoint again leaves only the sample and internal waypoints for the tests
		// that follow.
		context.getWpManager().deleteWP(square);
	}

	@Test
	public void onlyInternalWaypointsAreDeleted() throws Exception {
		WayPointScreen list = (WayPointScreen) command(Commands.waypoints_command);
		list.setSelectedIndex(indexOf(list, "Castle"), true);
		// Castle comes from a sample file, so deleting it is refused.
		assertEquals("Can't delete other than internal WP.", ((Alert) command(Commands.waypoint_delete_command)).getString());

		list.setSelectedIndex(indexOf(list, "Home*"), true);
		assertEquals("Waypoint deleted", ((Alert) command(Commands.waypoint_delete_command)).getString());
		assertFalse(names(list).contains("Home*"));
		assertEquals("Castle", names(list).get(0));
		// After Home is gone, the rewritten file renumbers Cafe from 2 to 1 and moves it up to the
		// fifth line.
		assertEquals("1,Cafe,", internalFile().get(4).substring(0, 7));
	}

	@Test
	public void withNoWaypointsEditDeleteAndNavigateKeepTheList() throws Exception {
		// Emptying the manager's vector directly leaves the list with no item to select. Edit,
		// delete and navigate must then return the same list screen.
		context.getWpManager().getAllWayPoints().removeAllElements();
		WayPointScreen list = (WayPointScreen) command(Commands.waypoints_command);
		assertEquals(0, list.size());
		assertTrue(command(Commands.waypoint_edit_command) == list);
		assertTrue(command(Commands.waypoint_delete_command) == list);
		assertTrue(command(Commands.waypoint_navigate_command) == list);
	}
}
