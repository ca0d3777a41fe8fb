/*
 * Shows the stored initial position, position provider and coordinate format as editable fields,
 * and reads them back as numbers and indexes for saving. The constructor fills every field from
 * the context's SettingsModel. The choice groups' indexes are the SettingsModel constants
 * themselves, linked only by the order of the string arrays. The getters read the fields on each
 * call, and the save command that calls them is handled by the CommandListener passed in.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;
import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.SettingsModel;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

public class SettingsScreen extends GPSForm {

	TextField initialLatitude;

	TextField initialLongitude;

	ChoiceGroup positionProviderGroup;

	ChoiceGroup coordsFormatGroup;

	// in the order of SettingsModel.POSITION_PROVIDER_* and SettingsModel.FORMAT_*
	public String[] position_provider_strings = { "Internal GPS", "Simulator" };

	public String[] coords_format_strings = { "Degrees", "Degrees, minutes", "Deg., min., seconds" };

	public SettingsScreen(Context context, String title,
			CommandListener listener) {
		super(context, title, listener);
		SettingsModel sm = this.context.getSettings();

		// The text is formatted in the stored coordinate format, so a format chosen on this form
		// shows only when the form is built again. The 15-character limit matches Helpers' format
		// lengths, which HelpersTest checks.
		initialLatitude = new TextField("Initial latitude", Helpers.formatLatitude(
				sm.getInitial_latitude(), sm.getCoordsFormat()), 15, TextField.ANY);

		initialLongitude = new TextField("Initial longitude", Helpers.formatLongitude(
				sm.getInitial_longitude(), sm.getCoordsFormat()), 15, TextField.ANY);

		positionProviderGroup = new ChoiceGroup("Position provider", Choice.EXCLUSIVE,
				position_provider_strings, null);
		// The stored provider type is used directly as a choice index, so it must be a valid index
		// into position_provider_strings.
		positionProviderGroup.setSelectedIndex(sm.getPositionProviderType(), true);

		coordsFormatGroup = new ChoiceGroup("Coordinates format", Choice.EXCLUSIVE,
				coords_format_strings, null);
		coordsFormatGroup.setSelectedIndex(sm.getCoordsFormat(), true);

		this.append(initialLatitude);
		this.append(initialLongitude);
		this.append(positionProviderGroup);
		this.append(coordsFormatGroup);

		this.addCommand(Commands.settings_save_command);
	}

	public double getInitialLatitude() {
		// The parser takes any of the three formats and an optional hemisphere letter, whatever
		// format is selected. Empty text makes charAt throw, and a field that is not a number
		// makes parseDouble throw.
		return Helpers.parseWGS84Coordinate(initialLatitude.getString());
	}

	public double getInitialLongitude() {
		return Helpers.parseWGS84Coordinate(initialLongitude.getString());
	}

	public int getPositionProvider() {
		// The index is the SettingsModel.POSITION_PROVIDER_* value by array order, as
		// getCoordsFormat's is the FORMAT_* value.
		return positionProviderGroup.getSelectedIndex();
	}

	public int getCoordsFormat() {
		return coordsFormatGroup.getSelectedIndex();
	}

}
