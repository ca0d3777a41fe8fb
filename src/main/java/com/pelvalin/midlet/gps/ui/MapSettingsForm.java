package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;
import com.pelvalin.midlet.gps.SettingsModel;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Gauge;

public class MapSettingsForm extends GPSForm {

	ChoiceGroup layersGroup;

	ChoiceGroup mapSourceGroup;

	Gauge zoom;

	public String[] layers_strings = { "Waypoints", "Track", "Map" };

	public String[] map_source_strings = { "File", "Online" };

	public MapSettingsForm(Context context, String title,
			CommandListener listener) {
		super(context, title, listener);
		SettingsModel sm = this.context.getSettings();

		layersGroup = new ChoiceGroup("Layers", Choice.MULTIPLE,
				layers_strings, null);

		mapSourceGroup = new ChoiceGroup("Map source", Choice.EXCLUSIVE,
				map_source_strings, null);

		zoom = new Gauge("Online map zoom", true, 5, 14);
		zoom.setValue(sm.getOnlineMapZoom());

		this.append(layersGroup);
		this.append(mapSourceGroup);
		this.append(zoom);

		this.addCommand(Commands.settings_save_command);

	}

}
