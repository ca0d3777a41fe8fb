/*
 * Follows fixes from the track file, replayed by the stubbed receiver, into the context's
 * TrackLog. It then checks how a separate TrackLog treats fixes that stay within the accuracy, and
 * checks the trip info figures before and after a reset. Tests run in name order on one running
 * MIDlet, so the context's log keeps growing from test to test.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.TripInfoScreen;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 3 and 10: the internal GPS feeding the track log, and the trip info with its reset */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackLogTest extends EmulatorTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startMidlet();
	}

	@Test
	public void fixesOfTheTrackFileReachTheTrackLog() throws Exception {
		assertTrue(context.getPositionProvider() instanceof GPSModel);
		Vector positions = context.getTrackLog().getAllPositions();
		waitFor("two fixes", () -> positions.size() >= 2);
		Position4D first = (Position4D) positions.elementAt(0);
		Position4D second = (Position4D) positions.elementAt(1);
		assertEquals(50.095, first.getLatitude(), 1e-9);
		assertEquals(14.4, first.getLongitude(), 1e-9);
		assertEquals(250f, first.getAltitude(), 1e-6);
		assertEquals(50.095134, second.getLatitude(), 1e-9);
		assertEquals(14.400011, second.getLongitude(), 1e-9);
		// Consecutive fixes of the replayed track must arrive about 3 s apart, within half a
		// second.
		assertEquals(3000, second.getTime() - first.getTime(), 500);
	}

	@Test
	public void fixesWithinTheAccuracyCountOnceTheTrackLeavesIt() throws Exception {
		// Waits until the context's provider reports a speed above zero before feeding this log,
		// which is created with the context.
		waitFor("a moving fix", () -> context.getPositionProvider().getSpeed() > 0);
		TrackLog log = new TrackLog(context);
		Position4D start = new Position4D(50.0, 14.0, 0);
		// Each loop step moves 0.000009 degrees north, about 1 m, so the three fixes stay within 5
		// m of start and must not be added. The sleeps give every fix a later time.
		log.addPosition(start, 5);
		for (int metres = 1; metres <= 3; metres++) {
			Thread.sleep(50);
			log.addPosition(new Position4D(50.0 + metres * 0.000009, 14.0, 0), 5);
		}
		Thread.sleep(50);
		// 0.0002 degrees is about 22 m, past the 5 m accuracy, so this fix is added. The log then
		// holds only start and away, with the distance and moving time of that one step.
		Position4D away = new Position4D(50.0002, 14.0, 0);
		log.addPosition(away, 5);
		assertEquals(2, log.getAllPositions().size());
		assertEquals(away.distanceTo(start), log.getTripDistance(), 1e-6);
		assertEquals(away.getTime() - start.getTime(), log.getMovingTime());
	}

	@Test
	public void tripInfoFollowsTheFixesAndResetStartsAnew() throws Exception {
		TrackLog log = context.getTrackLog();
		// saving the settings keeps the running GPS, whose fixes must still reach the log once each
		command(Commands.settings_command);
		command(Commands.settings_save_command);
		TripInfoScreen trip = (TripInfoScreen) command(Commands.tripinfoScreen_command);
		// 18.000 km/h is the track's 5.0 m/s multiplied by 3.6.
		waitFor("three fixes shown", () -> log.getAllPositions().size() >= 3 && text(trip, "Max Speed:").equals("18.000 km/h"));
		// 14.9 m between fixes of the track, every 3 s at its 5.0 m/s
		int steps = log.getAllPositions().size() - 1;
		// For example, with three fixes steps is 2, so 29.8 m ± 0.2 m and 6000 ms ± 1000 ms are
		// expected. A fix counted twice would push both figures out of range.
		assertEquals(14.9 * steps, log.getTripDistance(), 0.1 * steps);
		assertEquals(3000 * steps, log.getMovingTime(), 500 * steps);

		command(Commands.reset_trip_command);
		// The log is zeroed as soon as the command returns, but the screen catches up later, hence
		// the waitFor below.
		assertEquals(0, log.getTripDistance(), 0);
		assertEquals(0, log.getMovingTime());
		assertEquals(0, log.getMaxSpeed(), 0);
		waitFor("the figures after reset", () -> text(trip, "Max Speed:").equals("0.000 km/h")
				&& text(trip, "Distance:").equals("0.000 km") && text(trip, "Moving time:").equals("0:00:00")
				&& text(trip, "Total time:").equals("0:00:00"));
	}
}
