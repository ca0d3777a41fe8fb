/*
 * Turns location updates from the platform's JSR-179 LocationProvider into the application's
 * position model and forwards them to registered position listeners. The constructor asks for a
 * provider that gives speed, course and altitude, and subscribes this object to its updates. Each
 * valid fix is stored both as raw coordinates and as a Position4D. Provider state changes become a
 * readable label and are passed on. destroy unsubscribes again.
 */
package com.pelvalin.midlet.gps;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * GPS ModelProvider
 *
 */
public class GPSModel extends PositionProvider implements LocationListener {

	private LocationProvider locationProvider = null;

	private int state;
	private String stateStr;
	private QualifiedCoordinates old_coordinates;
	private QualifiedCoordinates current_coordinates;

	
	private float speed;
	private float course;
	private float horizontal_acuracy;
	private float vertical_accuracy;
	private float altitude;
	private Context context;
	int counter_reset;
	private Position4D current_position;

	/**
	 * Create GPS Locatino provider and set location listener
	 */
	public GPSModel(Context context) {
		this.context = context;
		createLocationProvider();
		
		if (locationProvider != null) {
			locationProvider.setLocationListener(this, 3,1,1);	// 3 s interval, 1 s timeout, 1 s max age
			setState(locationProvider.getState());
		} else {
			// Without a provider the model simply reports OUT_OF_SERVICE and never receives fixes.
			setState(LocationProvider.OUT_OF_SERVICE);
		}
	}
	
	public void destroy() {
		context.getLogger().log("Stopping GPSModel");
		// Setting a null listener detaches this model from the provider, so no further callbacks
		// arrive.
		if (locationProvider != null) locationProvider.setLocationListener(null, 0,0,0);	
	}

	public void locationUpdated(LocationProvider provider, Location location) {
		// an invalid location, sent while the receiver has no fix, has no coordinates
		if (location.isValid()) doUpdateLocation(location);
	}

	/**
	 * @param location
	 */
	private void doUpdateLocation(Location location) {		
		current_coordinates = location.getQualifiedCoordinates();
		// Coordinates and position are stored before the zero check. A 0/0 reading therefore still
		// replaces what getLatitude and getLongitude return, while speed, course, altitude and
		// accuracy keep their previous values.
		current_position = new Position4D(current_coordinates);
		if (current_coordinates.getLatitude() == 0 && current_coordinates.getLongitude() == 0) {
			// no valid fix yet, listeners are not notified
		}
		else {
			this.altitude = current_coordinates.getAltitude();
			this.horizontal_acuracy = current_coordinates.getHorizontalAccuracy();
			this.vertical_accuracy = current_coordinates.getVerticalAccuracy();
			this.speed = location.getSpeed();
			this.course = location.getCourse();

			notifyNewLocationToListeners();
			// Reset on every fix that is passed to listeners.
			counter_reset = 0;
		}
	}

	public void providerStateChanged(LocationProvider provider, int newState) {
		context.getLogger().log(new StringBuffer().append("GPS State changed to: ").append(newState).toString());
		setState(newState);
		notifyChangeStateToListeners();
	}

	void createLocationProvider() {
		if (locationProvider == null) {
			// Asks for a 1000 ms response time and requires speed, course and altitude. When
			// getInstance returns null or throws LocationException, the field stays null and the
			// constructor falls back to OUT_OF_SERVICE.
			Criteria crit = new Criteria();

			crit.setPreferredResponseTime(1000);
			crit.setSpeedAndCourseRequired(true);
			crit.setAltitudeRequired(true);
			try {
				locationProvider = LocationProvider.getInstance(crit);
				if (locationProvider == null) {
					context.getLogger().log("GPS Locatin provider failed. Is null");
				}

			} catch (LocationException e) {
				context.getLogger().log("Cannot create LocationProvider for this criteria");
			}
		}
	}

	public float getSpeed() {
		return speed;
	}
	public float getSpeedKMH() {
		// Provider speed is in metres per second, so 10 m/s becomes 36 km/h.
		return (float) (speed*3.6);
	}
	
	public float getCourse() {
		return course;
	}

	public double getLatitude() {
		// current_position is null until a fix arrives or setActualPosition is called, so the
		// position getters need one of those first.
		return current_position.getLatitude();		
	}

	
	public double getLongitude() {
		return current_position.getLongitude();
	}
	
	public String getLatitudeStr() {
		// Formats the value as degrees, minutes and seconds text using the JSR-179 helper.
		return Coordinates.convert(getLatitude(),Coordinates.DD_MM_SS);
	}

	
	public String getLongitudeStr() {
		return Coordinates.convert(getLongitude(),Coordinates.DD_MM_SS);
	}


	public Coordinates getCoordinates() {
		return current_coordinates;
	}
	
	public float getHorizontalAccuracy() {
		return horizontal_acuracy;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// Unrecognised state values map to UNKNOWN.
		switch (state) {
		case LocationProvider.AVAILABLE:
			this.stateStr= "AVAILABLE";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			this.stateStr= "TEMPORALILY UNAVAILABLE";
			break;		
		case LocationProvider.OUT_OF_SERVICE:
			this.stateStr="OUT OF SERVICE";
			break;
		default:
			this.stateStr="UNKNOWN";
			
		}
	}

	public String getStateStr() {
		return stateStr;
	}

	public void setCourse(float f) {
		this.course = f;
	}

	public void setSpeed(float f) {
		this.speed = f;
	}

	public float getAltitude() {
		return altitude;
	}
	public float getGeoAltitude() {
		return current_position.getGeodeticAltitude();
	}

	public float getVerticalAccuracy() {
		return vertical_accuracy;
	}

	public Position4D getActualPosition() {
		return current_position;
	}

	public void setActualPosition(Position4D position) {
		// Replaces the position and notifies listeners without touching the coordinates, speed or
		// course kept from the receiver.
		this.current_position = position;		
		notifyNewLocationToListeners();
	}
	
	
	
}
