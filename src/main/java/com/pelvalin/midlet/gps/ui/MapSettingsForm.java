/*
 * Builds a settings form with a multi-select list of three map layers, a single-choice map source
 * and an interactive zoom gauge, and moves values between these controls and the context's
 * SettingsModel. updateFromSettings fills the controls from the model, and saveToSettings writes
 * them back. When the chosen source index differs from the stored one, saveToSettings also asks
 * the map manager for a map at the current position. The layer indexes 0 to 2 follow the order of
 * layers_strings, and the source index is the model's map source value.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;
import com.pelvalin.midlet.gps.Position4D;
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

		// Interactive gauge with maximum 14 and start value 5, at once replaced by the stored
		// online zoom; a stored value above 14 is clamped to 14 by Gauge.setValue.
		zoom = new Gauge("Online map zoom", true, 14, 5);
		zoom.setValue(sm.getOnlineMapZoom());

		this.append(layersGroup);
		this.append(mapSourceGroup);
		this.append(zoom);

		this.addCommand(Commands.settings_save_command);

	}

	/**
	 * Shows the current settings; the map screen may have changed the source since last time
	 */
	public void updateFromSettings() {
		SettingsModel sm = this.context.getSettings();
		layersGroup.setSelectedIndex(0, sm.isShowWaypoints());
		layersGroup.setSelectedIndex(1, sm.isShowTrackLog());
		layersGroup.setSelectedIndex(2, sm.isShowMap());
		// On an EXCLUSIVE group, selecting one entry clears the other, so the stored source must
		// be 0 (File) or 1 (Online) to match map_source_strings.
		mapSourceGroup.setSelectedIndex(sm.getMapSource(), true);
	}

	/**
	 * Stores the chosen layers and source; a new source gets its first map loaded
	 */
	public void saveToSettings() {
		SettingsModel sm = this.context.getSettings();
		sm.setShowWaypoints(layersGroup.isSelected(0));
		sm.setShowTrackLog(layersGroup.isSelected(1));
		sm.setShowMap(layersGroup.isSelected(2));
		// Only a real change of source loads a map, so saving with the same source keeps the map
		// already shown.
		if (mapSourceGroup.getSelectedIndex() != sm.getMapSource()) {
			sm.setMapSource(mapSourceGroup.getSelectedIndex());
			Position4D position = this.context.getPositionProvider().getActualPosition();
			// Checked after setMapSource, so isOnlineMapSource already reflects the new choice.
			if (sm.isOnlineMapSource()) {
				this.context.getMapManager().getOnlineMap(position);
			} else {
				this.context.getMapManager().getFirstLocalMap(position);
			}
		}
	}

}
