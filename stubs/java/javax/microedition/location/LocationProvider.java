/*
 * Stand-in for the phone's GPS receiver (JSR-179 LocationProvider). It replays the track file named
 * by the system property location.track, one fix a line:
 *   latitude, longitude, altitude (m), speed (m/s), course (degrees)
 * Blank lines and lines starting with # are skipped.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class LocationProvider implements Runnable {
	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	/** accuracies of every replayed fix, in meters */
	private static final float HORIZONTAL_ACCURACY = 5f;
	private static final float VERTICAL_ACCURACY = 10f;

	private Vector fixes;
	private int next;
	private LocationListener listener;
	private int interval;
	private Thread replay;

	private LocationProvider(Vector fixes) {
		this.fixes = fixes;
	}

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		String track = System.getProperty("location.track");
		if (track == null) {
			throw new LocationException("No receiver: the system property location.track is not set");
		}
		Vector fixes = new Vector();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(track));
			try {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						fixes.addElement(parseFix(line));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new LocationException("No receiver: cannot read the track " + track + ": " + e.getMessage());
		}
		return new LocationProvider(fixes);
	}

	private static Location parseFix(String line) {
		StringTokenizer fields = new StringTokenizer(line, ",");
		double latitude = Double.parseDouble(fields.nextToken().trim());
		double longitude = Double.parseDouble(fields.nextToken().trim());
		float altitude = Float.parseFloat(fields.nextToken().trim());
		float speed = Float.parseFloat(fields.nextToken().trim());
		float course = Float.parseFloat(fields.nextToken().trim());
		return new Location(new QualifiedCoordinates(latitude, longitude, altitude, HORIZONTAL_ACCURACY, VERTICAL_ACCURACY), speed, course);
	}

	/**
	 * With a listener, reports AVAILABLE and then one fix every interval seconds, the first one
	 * interval after this call; a null listener stops the replay.
	 */
	public synchronized void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
		this.listener = listener;
		this.interval = Math.max(interval, 1);
		replay = null;
		if (listener != null) {
			replay = new Thread(this);
			replay.start();
		}
	}

	public synchronized int getState() {
		return next < fixes.size() ? AVAILABLE : TEMPORARILY_UNAVAILABLE;
	}

	public void run() {
		int reported = 0;
		while (true) {
			try {
				Thread.sleep(interval * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			LocationListener target;
			Location fix = null;
			int state;
			synchronized (this) {
				if (replay != Thread.currentThread()) {
					return;
				}
				target = listener;
				state = getState();
				if (state == AVAILABLE) {
					fix = (Location) fixes.elementAt(next++);
				}
			}
			if (state != reported) {
				reported = state;
				target.providerStateChanged(this, state);
			}
			if (fix == null) {
				return;
			}
			target.locationUpdated(this, fix);
		}
	}
}
