/*
 * Checks the spherical distance and azimuth that Position4D computes between fixed points. It then
 * runs the console program tests.TestsPositions with standard output captured into a buffer, and
 * looks for expected figures in the printed text.
 */
package com.pelvalin.midlet.gps;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import tests.TestsPositions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Distance and azimuth, and the console program that prints them (job 15) */
public class Position4DTest {
	private static final Position4D PRAHA = new Position4D(50.03333333333333, 14.434333333333333, 700f);
	private static final Position4D LIBEREC = new Position4D(50.743294444444444, 15.049888888888889, 0f);

	@Test
	public void distanceAndAzimuthPragueToLiberec() {
		// Prague to Liberec must come out as 90.2 km, give or take 200 m.
		assertEquals(90200, PRAHA.distanceTo(LIBEREC), 200);
		// The distance must be symmetric to within a micrometre, whichever end it is measured
		// from.
		assertEquals(PRAHA.distanceTo(LIBEREC), LIBEREC.distanceTo(PRAHA), 1e-6);
		assertEquals(28.7, PRAHA.azimutTo(LIBEREC), 0.1);
		// The back azimuth is 209.2, not 28.7 + 180 = 208.7, because the initial bearing of a
		// route on a sphere changes along its way.
		assertEquals(209.2, LIBEREC.azimutTo(PRAHA), 0.1);
		// A point's distance to itself must be exactly 0; a NaN here would fail the assertion.
		assertEquals(0, PRAHA.distanceTo(PRAHA), 1e-9);
	}

	@Test
	public void azimuthCoversTheFourQuartersFromZeroTo360() {
		Position4D here = new Position4D(50, 14, 0);
		assertEquals(0, here.azimutTo(new Position4D(50.1, 14, 0)), 1e-6);
		// Along a parallel the azimuth is only close to 90, since a parallel is not a great
		// circle, hence the 0.1 tolerance; on the meridian, 0 and 180 are held to 1e-6.
		assertEquals(90, here.azimutTo(new Position4D(50, 14.1, 0)), 0.1);
		assertEquals(180, here.azimutTo(new Position4D(49.9, 14, 0)), 1e-6);
		assertEquals(270, here.azimutTo(new Position4D(50, 13.9, 0)), 0.1);
		// At latitude 50, 0.15 degrees of longitude is about 0.15 * cos 50 = 0.096 degrees of arc,
		// close to the 0.1 degrees north, so the target lies roughly north-west.
		assertEquals(315, here.azimutTo(new Position4D(50.1, 13.85, 0)), 2);
		// one degree of latitude is 111.2 km on the mean sphere
		assertEquals(111195, here.distanceTo(new Position4D(51, 14, 0)), 1);
	}

	@Test
	public void consoleProgramPrintsRightFigures() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The console is swapped back in the finally block, so output after this test reaches the
		// real console even if main throws.
		System.setOut(new PrintStream(out));
		try {
			TestsPositions.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String printed = out.toString();
		// These are prefix matches, so "9020" accepts any printed distance from 90200 to 90209.x
		// metres.
		assertTrue(printed, printed.contains("Distance Pha-Liberec:9020"));
		assertTrue(printed, printed.contains("Azimutn Pha-Lib:28.6"));
		assertTrue(printed, printed.contains("Distance Pha-Kladno:26165.5"));
		assertTrue(printed, printed.contains("E 50 11 22.33"));
		assertTrue(printed, printed.contains("W14.12324=-14.12324"));
		assertTrue(printed, printed.contains("S 50 11 22.33=-50.189536"));
	}
}
