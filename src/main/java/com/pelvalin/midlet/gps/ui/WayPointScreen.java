/*
 * Lists waypoint names from the context's waypoint manager in an implicit List, with all commands
 * going to the listener given to the constructor. Row indexes equal the indexes in the manager's
 * getAllWayPoints vector, so edit and delete pick waypoints by the selected index, and
 * updateWayPoints must run after any change to keep rows and waypoints in step. createPointDialog
 * builds an editor form and remembers the waypoint and whether it is new. saveEditedWaypoint then
 * reads the text fields back, adds new waypoints and saves. Deletion is limited to internal
 * waypoints.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.GPSForm;
import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.Position4D;
import com.pelvalin.midlet.gps.WayPoint;
import com.pelvalin.midlet.gps.WayPointManager;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class WayPointScreen extends List {

	public static final int MODE_NEW = 1;

	public static final int MODE_EDIT = 0;

	CommandListener cmdl;

	TextField name;

	TextField description;

	TextField latitude;

	TextField longitude;

	ChoiceGroup wpType;

	/**
	 * Waypoint being edited; set by createPointDialog and read by saveEditedWaypoint, so a dialog
	 * must be created before saving.
	 */
	WayPoint editedWP;

	Context context;

	/**
	 * True when editedWP came from MODE_NEW, so saving adds it to the manager instead of only
	 * updating it.
	 */
	private boolean editedIsNew;

	public WayPointScreen(Context context, String title,
			CommandListener cmdl) {
		super(title, List.IMPLICIT);
		// Set before updateWayPoints, which reads the waypoint manager from the context.
		this.context = context;

		this.addCommand(Commands.waypoint_navigate_command);
		this.addCommand(Commands.waypoint_new_command);
		this.addCommand(Commands.waypoint_edit_command);
		this.addCommand(Commands.waypoint_delete_command);

		this.addCommand(Commands.back_command);

		updateWayPoints();

		this.cmdl = cmdl;
		this.setCommandListener(cmdl);
	}

	public void updateWayPoints() {
		// Clearing first keeps repeated calls from adding duplicate rows.
		this.deleteAll();

		WayPointManager wpManager = context.getWpManager();

		// A missing manager leaves the list empty.
		if (wpManager != null) {
			Vector wps = wpManager
					.getAllWayPoints();

			for (int i = 0; i < wps.size(); i++) {
				WayPoint wp = (WayPoint) wps.elementAt(i);
				String name = wp.getName();
				// internal waypoints are marked with a star
				if (wp.getSourceId().equals(WayPointManager.SYSTEM_SOURCE_ID))
					name += "*";
				this.append(name, null);
			}
		}

	}

	public Form createPointDialog(int mode, CommandListener cmdl) {
		Form form = new GPSForm(context,"Waypoint editor", cmdl);
		form.addCommand(Commands.waypoint_save_command);
		form.setCommandListener(cmdl);
		// mode must be MODE_EDIT or MODE_NEW; any other value leaves editedWP null, and the field
		// setup below throws a NullPointerException.
		editedWP = null;

		if (mode == MODE_EDIT) {
			form.append("Edit waypoint");
			// Needs a selected row; an empty list gives index -1 and elementAt throws.
			editedWP = (WayPoint) context.getWpManager().getAllWayPoints()
					.elementAt(this.getSelectedIndex());
			editedIsNew = false;
		} else if (mode == MODE_NEW) {
			form.append("New waypoint");
			editedWP = new WayPoint(context.getPositionProvider()
					.getActualPosition(), "new");
			editedWP.setSourceId(WayPointManager.SYSTEM_FILENAME);
			editedIsNew = true;
		}

			// a name or description read from a file may be longer than the usual limits
			form.append(name = new TextField("Name:", editedWP.getName(), Math.max(10,
					editedWP.getName().length()), TextField.ANY));

			form.append(description = new TextField("Description:", editedWP
					.getDescription(), editedWP.getDescription() == null ? 20 : Math.max(20,
					editedWP.getDescription().length()), TextField.ANY));

			// Formatted in the user's coordinate format with room for 15 characters;
			// saveEditedWaypoint parses the text back.
			form.append(latitude = new TextField("Latitude:", Helpers.formatLatitude(editedWP
					.getPosition().getLatitude(), context.getSettings().getCoordsFormat()), 15,
					TextField.ANY));

			form.append(longitude = new TextField("Longitude:", Helpers.formatLongitude(editedWP
					.getPosition().getLongitude(), context.getSettings().getCoordsFormat()), 15,
					TextField.ANY));

		return form;
	}

	public void saveEditedWaypoint() {
			editedWP.setDescription(description.getString());
			editedWP.setName(name.getString());
			// Altitude is set to 0, since the form has no altitude field.
			editedWP.setPosition(new Position4D(
					Helpers
							.parseWGS84Coordinate(latitude.getString()),
					Helpers
							.parseWGS84Coordinate(longitude.getString()),
					0));
			// Only a new waypoint is added to the manager and given SYSTEM_SOURCE_ID; an existing
			// one is changed only through editedWP before the save.
			if (editedIsNew) {
				editedWP.setSourceId(WayPointManager.SYSTEM_SOURCE_ID);
				this.context.getWpManager().addNewWP(editedWP);
			}
			this.context.getWpManager().save();
	}

	public String deleteSelectedWaypoint() {
		WayPoint del_wp = (WayPoint) this.context.getWpManager()
				.getAllWayPoints().elementAt(this.getSelectedIndex());
		// Only waypoints with SYSTEM_SOURCE_ID are removed and saved; for any other the manager is
		// left untouched and the returned text says why, for the caller to show.
		if (del_wp.getSourceId().equals(WayPointManager.SYSTEM_SOURCE_ID)) {

			this.context.getWpManager().deleteWP(del_wp);
			this.context.getWpManager().save();
			return "Waypoint deleted";
		} else {
			return "Can't delete other than internal WP.";
		}
	}

}
