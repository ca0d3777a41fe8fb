/*
 * Drives the settings form through emulator commands and saves coordinates, provider and
 * coordinate format. It then checks that a new SettingsModel reads them back, and that the
 * provider the context serves follows the choice. Methods run in name order against one MIDlet
 * started once, so each test relies on what the one before left behind. The simulator and the
 * seconds format saved in the first test are used by the next two, and the last test switches to
 * the internal GPS.
 */
package com.pelvalin.midlet.gps;

import com.pelvalin.midlet.gps.ui.Commands;
import com.pelvalin.midlet.gps.ui.InfoScreen;
import com.pelvalin.midlet.gps.ui.SettingsScreen;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 5 and 4: saving the settings, and the simulator they switch to */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends EmulatorTestCase {

	@BeforeClass
	public static void start() throws Exception {
		startMidlet();
	}

	@Test
	public void savedSettingsAreReadBackByANewModel() throws Exception {
		SettingsScreen form = (SettingsScreen) command(Commands.settings_command);
		assertEquals("N 50 05.700", ((TextField) form.get(0)).getString());
		assertEquals("E 14 24.000", ((TextField) form.get(1)).getString());
		((TextField) form.get(0)).setString("N 50 06 00.00");
		((TextField) form.get(1)).setString("E 14.41");
		((ChoiceGroup) form.get(2)).setSelectedIndex(SettingsModel.POSITION_PROVIDER_SIMULATOR, true);
		((ChoiceGroup) form.get(3)).setSelectedIndex(SettingsModel.FORMAT_WGS84_SEC, true);
		Alert alert = (Alert) command(Commands.settings_save_command);
		assertEquals("Setting saved", alert.getString());

		// A model created now has only the stored settings to go by, not the form, so these checks
		// prove the values were persisted.
		SettingsModel saved = new SettingsModel();
		// "N 50 06 00.00" is 50 + 6/60 = 50.1 degrees, and "E 14.41" shows that decimal degrees
		// are accepted too.
		assertEquals(50.1, saved.getInitial_latitude(), 1e-9);
		assertEquals(14.41, saved.getInitial_longitude(), 1e-9);
		assertEquals(SettingsModel.POSITION_PROVIDER_SIMULATOR, saved.getPositionProviderType());
		assertEquals(SettingsModel.FORMAT_WGS84_SEC, saved.getCoordsFormat());
	}

	@Test
	public void simulatorMovesAwayFromTheInitialPosition() throws Exception {
		assertTrue(context.getPositionProvider() instanceof PositionSimulator);
		Position4D initial = new Position4D(50.1, 14.41, 0);
		// The simulator starts within 100 m of the saved initial position and must be more than
		// 100 m away after 2.5 s.
		assertTrue(context.getPositionProvider().getActualPosition().distanceTo(initial) < 100);
		Thread.sleep(2500);
		assertTrue(context.getPositionProvider().getActualPosition().distanceTo(initial) > 100);

		InfoScreen info = (InfoScreen) command(Commands.infoScreen_command);
		// The seconds format saved earlier shows, for example, "N 50 06 12.34"; waitFor polls
		// because the screen is refreshed asynchronously.
		waitFor("the seconds format", () -> text(info, "Lat:").matches("N 50 0\\d \\d\\d\\.\\d\\d"));
	}

	@Test
	public void simulatorTurnKeepsTheCourseUnder360() throws Exception {
		PositionSimulator simulator = (PositionSimulator) context.getPositionProvider();
		// Ticks are fed directly rather than waited for, and the course is checked after every
		// one, so a turn that passes 360 must be brought back below it.
		for (long tick = 100; tick < 161; tick++) {
			simulator.timerEvent(tick);
			assertTrue(String.valueOf(simulator.getCourse()), simulator.getCourse() < 360);
		}
	}

	@Test
	public void withoutAReceiverTheInternalGPSIsOutOfService() throws Exception {
		// Without location.track the stubbed LocationProvider.getInstance throws
		// LocationException, so the internal GPS has no receiver to use.
		System.clearProperty("location.track");
		SettingsScreen form = (SettingsScreen) command(Commands.settings_command);
		((ChoiceGroup) form.get(2)).setSelectedIndex(SettingsModel.POSITION_PROVIDER_INTERNAL, true);
		assertEquals("Setting saved", ((Alert) command(Commands.settings_save_command)).getString());
		assertEquals("OUT OF SERVICE", context.getPositionProvider().getStateStr());
	}
}
