/*
 * Shows five labelled text items for total time, moving time, distance, average speed and maximum
 * speed, all set to "unknown" until the first position update. Each positionChanged call reads the
 * context's track log and rewrites every item, using Helpers for times and three-decimal numbers.
 * stateChanged ignores state changes, and the reset trip command is handled by the listener given
 * to the constructor.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;
import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.PositionProvider;
import com.pelvalin.midlet.gps.TrackLog;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.StringItem;

public class TripInfoScreen extends GPSForm {

	private StringItem tripDistance;

	private StringItem tripAvgSpeed;

	private StringItem tripTime;

	private StringItem tripMaxSpeed;
	
	private StringItem moveTime;

	public TripInfoScreen(Context context, String title,
			CommandListener listener) {
		super(context, title, listener);

		this.append(tripTime = new StringItem("Total time:","unknown"));
		this.append(moveTime = new StringItem("Moving time:","unknown"));
		this.append(tripDistance = new StringItem("Distance:","unknown"));
		this.append(tripAvgSpeed = new StringItem("Avg. speed:","unknown"));
		this.append(tripMaxSpeed = new StringItem("Max Speed:","unknown"));
		this.addCommand(Commands.reset_trip_command);
	}

	public void positionChanged(PositionProvider prov) {
		TrackLog trl = this.context.getTrackLog();
		this.tripTime.setText(Helpers.formatTime(trl.getTripTime()));
		this.moveTime.setText(Helpers.formatTime(trl.getMovingTime()));
		// Track-log distance is divided by 1000 and labelled km, so 12345 is shown as 12.345 km.
		this.tripDistance.setText(Helpers.formatDouble(trl.getTripDistance() / 1000.0, 3) + " km");
		this.tripAvgSpeed.setText(Helpers.formatDouble(trl.getAverangeSpeedKMH(), 3) + " km/h");
		this.tripMaxSpeed.setText(Helpers.formatDouble(trl.getMaxSpeedKMH(), 3) + " km/h");
	}

	public void stateChanged(PositionProvider prov) {

	}

}
