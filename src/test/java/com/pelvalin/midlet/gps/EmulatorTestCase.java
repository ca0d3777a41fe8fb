package com.pelvalin.midlet.gps;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Starts the MIDlet in MicroEmulator inside the test JVM, as the start command does but headless
 * with memory RMS, on a fresh copy of the sample memory card. The emulator is one a JVM, so the
 * build forks a JVM for each test class.
 */
public abstract class EmulatorTestCase {
	protected static GPSkaMIDlet midlet;
	protected static Display display;
	protected static Context context;

	protected static void startMidlet() throws Exception {
		Path home = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "home").toAbsolutePath();
		copy(Paths.get("stubs/filesystem"), Files.createDirectories(home.resolve(".microemulator")).resolve("filesystem"));
		System.setProperty("user.home", home.toString());
		System.setProperty("location.track", "stubs/track.txt");
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", GPSkaMIDlet.class.getName() });
		waitFor("the MIDlet shows a form", () -> MIDletBridge.getCurrentMIDlet() instanceof GPSkaMIDlet
				&& Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GPSForm);
		midlet = (GPSkaMIDlet) MIDletBridge.getCurrentMIDlet();
		display = Display.getDisplay(midlet);
		context = ((GPSForm) display.getCurrent()).context;
		waitFor("the managers are published", () -> context.getMapManager() != null && context.getWpManager() != null);
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, to.resolve(from.relativize(file).toString()));
			}
		}
	}

	/** Runs a command of the MIDlet on the current screen and waits until the screen is shown */
	protected static Displayable command(Command command) throws Exception {
		midlet.commandAction(command, display.getCurrent());
		Thread.sleep(300);
		return display.getCurrent();
	}

	protected static DisplayAccess displayAccess() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	protected static void key(int keyCode) throws Exception {
		displayAccess().keyPressed(keyCode);
		displayAccess().keyReleased(keyCode);
		Thread.sleep(100);
	}

	/** Paints the current screen into an image of the canvas' size */
	protected static Image paint() {
		Displayable current = display.getCurrent();
		Image image = Image.createImage(current.getWidth(), current.getHeight());
		displayAccess().paint(image.getGraphics());
		return image;
	}

	protected static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** The text of the form's StringItem with this label */
	protected static String text(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (label.equals(item.getLabel())) {
				return ((StringItem) item).getText();
			}
		}
		throw new AssertionError("no item " + label);
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			if (condition.call()) {
				return;
			}
		}
		fail("timed out waiting until " + what);
	}
}
