/*
 * Checks Helpers and WayPoint records without the emulator. It covers coordinates in the three
 * formats, including rounding that carries into minutes and degrees. It also checks
 * format-then-parse round trips within 2 m and the 15-character field limit, number and time
 * rounding, field splitting that keeps empty fields, and a waypoint record written and read back.
 */
package com.pelvalin.midlet.gps;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Formatting and parsing of coordinates, numbers and times, field splitting, waypoint records */
public class HelpersTest {

	@Test
	public void coordinatesFormatInTheThreeFormats() {
		assertEquals("N 50.09500", Helpers.formatLatitude(50.095, SettingsModel.FORMAT_WGS84));
		assertEquals("N 50 05.700", Helpers.formatLatitude(50.095, SettingsModel.FORMAT_WGS84_MIN));
		assertEquals("N 50 05 42.00", Helpers.formatLatitude(50.095, SettingsModel.FORMAT_WGS84_SEC));
		// -33.859972 × 3600 × 100 = 12189589.92, which rounds to 12189590. That gives 33 degrees,
		// 12189590 / 6000 % 60 = 51 minutes and 12189590 % 6000 = 3590, shown as 35.90 seconds.
		assertEquals("S 33 51 35.90", Helpers.formatLatitude(-33.859972, SettingsModel.FORMAT_WGS84_SEC));
		assertEquals("W 0 07.500", Helpers.formatLongitude(-0.125, SettingsModel.FORMAT_WGS84_MIN));
		assertEquals("E 50 11 22.33", Helpers.formatLongitude(50.1895361, SettingsModel.FORMAT_WGS84_SEC, 2));
		// rounding carries into the minutes and degrees
		assertEquals("E 15 00.000", Helpers.formatLongitude(14.9999999, SettingsModel.FORMAT_WGS84_MIN));
		// 14.9999999 × 360000 = 5399999.964, which rounds to 5400000, exactly 15 degrees with 0
		// minutes and 0 seconds.
		assertEquals("E 15 00 00.00", Helpers.formatLongitude(14.9999999, SettingsModel.FORMAT_WGS84_SEC));
	}

	@Test
	public void coordinatesParseBackWithin2MetresAndFitTheEditorFields() {
		// Latitudes use half of each value so they stay within ±90. 179.9999 gives the longest
		// strings with three-digit degrees, and -0.000123 checks that the sign survives a zero
		// degree part.
		double[] values = { 50.095, -33.859972, 179.9999, -0.000123, 14.416666 };
		for (int format = SettingsModel.FORMAT_WGS84; format <= SettingsModel.FORMAT_WGS84_SEC; format++) {
			for (int i = 0; i < values.length; i++) {
				String latitude = Helpers.formatLatitude(values[i] / 2, format);
				String longitude = Helpers.formatLongitude(values[i], format);
				assertTrue(longitude, longitude.length() <= 15);
				Position4D parsed = new Position4D(Helpers.parseWGS84Coordinate(latitude), Helpers.parseWGS84Coordinate(longitude), 0);
				assertEquals(latitude + " " + longitude, 0, parsed.distanceTo(new Position4D(values[i] / 2, values[i], 0)), 2);
			}
		}
		assertEquals(14.12324, Helpers.parseWGS84Coordinate("14.12324"), 1e-12);
		assertEquals(-14.12324, Helpers.parseWGS84Coordinate("W14.12324"), 1e-12);
		assertEquals(-(50 + 11 / 60.0 + 22.33 / 3600), Helpers.parseWGS84Coordinate("S 50 11 22.33"), 1e-12);
		// The input is upper-cased and trimmed, and the empty field left by the double space is
		// skipped, so 50 + 6 / 60 = 50.1.
		assertEquals(50.1, Helpers.parseWGS84Coordinate(" n 50  06.000 "), 1e-12);
	}

	@Test
	public void numbersAndTimes() {
		assertEquals("3.14", Helpers.formatDouble(3.14159, 2));
		// Rounding is half up on the magnitude: floor(2.5 + 0.5) = 3, with no decimal point for 0
		// decimals.
		assertEquals("3", Helpers.formatDouble(2.5, 0));
		// 49.51 rounds to 50, and formatFixed pads it to "050" before inserting the point.
		assertEquals("0.050", Helpers.formatDouble(0.04951, 3));
		assertEquals("-1.5", Helpers.formatDouble(-1.46, 1));
		// The scaled value rounds to 0, so no minus sign is written.
		assertEquals("0.0", Helpers.formatDouble(-0.01, 1));
		assertEquals("18.0", Helpers.formatFloat(5f * 3.6f, 1));
		assertEquals("0:00:00", Helpers.formatTime(999));
		assertEquals("1:01:05", Helpers.formatTime(3665000));
		// 100000 s is 27 h 46 min 40 s, and hours do not wrap at 24.
		assertEquals("27:46:40", Helpers.formatTime(100000000));
	}

	@Test
	public void fieldsSplitWithEmptyOnesKeptAndPaddingTrimmed() {
		// The trailing "\r" trims to an empty last field, and the empty field between the commas
		// is kept.
		Vector fields = Helpers.parseString("1, Castle ,,50.0906,\r", ',');
		assertEquals(Arrays.asList("1", "Castle", "", "50.0906", ""), fields);
		// An empty line gives one empty field, not none.
		assertEquals(Arrays.asList(""), Helpers.parseString("", ','));
	}

	@Test
	public void waypointRecordIsReadBackFromTheFormItIsWrittenIn() {
		WayPoint written = new WayPoint(new Position4D(50.0906, -14.4003, 0), "Castle");
		written.setDescription("Prague Castle");
		String record = written.generateRecoredString(3, "WGS");
		// The expected string fixes the record layout, with the index passed in (3) as its first
		// field.
		assertEquals("3,Castle,50.0906,-14.4003,0, 0, 1, 4, 0, 65535,Prague Castle,0,0,0,0.0", record);
		WayPoint read = new WayPoint(record, "WPT", "internal");
		assertEquals("Castle", read.getName());
		assertEquals("Prague Castle", read.getDescription());
		assertEquals(50.0906, read.getPosition().getLatitude(), 1e-12);
		assertEquals(-14.4003, read.getPosition().getLongitude(), 1e-12);
		assertEquals("internal", read.getSourceId());
	}
}
