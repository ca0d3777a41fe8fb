/*
 * Draws a navigation canvas with a grid and scale bar, track-log points, a compass that rotates
 * with the course and points at the navigation target, a speed and altitude box, and a
 * distance-to-target box. Each positionChanged call recenters the WGS84ViewPort, recomputes the
 * scale label, stores the course and requests a repaint. Up and down game keys shrink or grow the
 * view port by a factor of 1.5 within fixed bounds, then recenter it on the last track-log
 * position. Key 0 toggles the light flag in the settings. All drawing uses the clip width and
 * height as the screen size.
 */
package com.pelvalin.midlet.gps.ui;

import com.pelvalin.midlet.gps.Context;
import com.pelvalin.midlet.gps.FileMapLayer;
import com.pelvalin.midlet.gps.Helpers;
import com.pelvalin.midlet.gps.Navigator;
import com.pelvalin.midlet.gps.Point;
import com.pelvalin.midlet.gps.Position4D;
import com.pelvalin.midlet.gps.PositionListener;
import com.pelvalin.midlet.gps.PositionProvider;
import com.pelvalin.midlet.gps.TrackLog;
import com.pelvalin.midlet.gps.WGS84ViewPort;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class NavigationScreen extends Canvas implements CommandListener,
		PositionListener {

	Context context;

	public static final int BG_COLOR = 0xefefff;

	public static final int GRID_COLOR = 0xccccff;

	public static final int COMPAS_COLOR = 0x999999;

	public static final int TEXT_COLOR = 0x000000;

	public static final int POINTER_COLOR = 0xff0000;

	public static final int TRACK_COLOR = 0xff0000;

	public static final int SCALE_STEPS = 5;

	public static final double MIN = 1 / 60.0; // one minute

	private static final double MAXIMUM_SCALE_ARC_SCREEN = 5.0;

	private static final double MINIMUMO_SCALE_ARC_SCREEN = 1 / 3600.0;

	/**
	 * Distance covered by one grid step, shown under the scale bar with metre or kilometre units;
	 * starts at 100 and is recomputed in changeMapPosition.
	 */
	private double scale;

	private WGS84ViewPort viewPort;

	/**
	 * Heading in degrees from the position provider, used to rotate the compass so the current
	 * heading is at the top.
	 */
	private float course;

	FileMapLayer mapLayer;

	TrackLog tr;

	/**
	 * Guard flag checked and set by paint.
	 */
	boolean paint_finished;
	
	
	public NavigationScreen(Context context, String title,
			CommandListener listener) {
		super();
		this.context = context;

		paint_finished = true;

		Command[] global_commands = Commands.global_commands;

		for (int i = 0; i < global_commands.length; i++) {
			this.addCommand(global_commands[i]);
		}

		this.setCommandListener(listener);

		scale = 100;

		course = 0;

		// Starts at 0,0, one arc minute wide, with the height scaled by the aspect ratio so both
		// axes use the same degrees per pixel; a 240x320 screen gives 1/60 by 1/45 degree.
		viewPort = new WGS84ViewPort(new Position4D(0, 0, 0), MIN,
				MIN * getHeight() / getWidth(), getWidth(), getHeight());

	}

	protected void paint(Graphics g) {

		// skip painting while a previous paint is still running
		if (paint_finished) {
			paint_finished = false;

			g.setColor(BG_COLOR);
			g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());

			this.drawGrid(g);
			this.drawTrackLog(g);

			// A NaN course means no heading is known, so the compass is left out.
			if (!Float.isNaN(context.getPositionProvider().getCourse()))
				this.drawCompas(g);

			this.drawInfoBoxes(g);

			if (context.getNavigator() != null)
				this.drawNavigationInfo(g);

			paint_finished = true;
		}
	}

	private void drawNavigationInfo(Graphics g) {
		g.setColor(TEXT_COLOR);

		// Second box has the same height as the top box (a sixth of the screen) and starts 2
		// pixels below it; the text baseline sits 5 pixels above its lower edge.
		int top = g.getClipHeight() / 6;
		int left = 0;
		g.drawRect(left, top + 2, g.getClipWidth(), top);

		double distance = context.getNavigator().getDistanceToTarget(
				context.getPositionProvider().getActualPosition());

		String distance_string;

		// Under 10 m shows one decimal, over 1000 m switches to kilometres with one decimal, and
		// otherwise shows whole metres; 2540 becomes 2.54 formatted to one decimal plus "km",
		// while exactly 1000 stays "1000m".
		if (distance < 10) {
			distance_string = Helpers.formatDouble(distance, 1) + "m";
		} else if (distance > 1000) {
			distance_string = Helpers.formatDouble(distance / 1000.0, 1) + "km";
		} else {
			distance_string = Helpers.formatDouble(distance, 0) + "m";
		}

		g.drawString("to:" + context.getNavigator().getToName(), left + 5, top
				+ 2 + top - 5, Graphics.BASELINE | Graphics.LEFT);
		g.drawString(distance_string, left + g.getClipWidth() - 5, top + 2 + top
				- 5, Graphics.BASELINE | Graphics.RIGHT);
	}

	private void drawInfoBoxes(Graphics g) {
		g.setColor(TEXT_COLOR);

		int left = 0;

		// Top box spans the full width and a sixth of the height; speed starts at the left edge
		// and altitude at the middle.
		int top = g.getClipHeight() / 6;

		g.drawRect(left, 0, g.getClipWidth(), top);

		g.drawString(Helpers.formatFloat(context.getPositionProvider()
				.getSpeedKMH(), 1)
				+ "km/h", left + 5, top - 5,
				Graphics.BASELINE | Graphics.LEFT);

		g.drawString(Helpers.formatFloat(context.getPositionProvider()
				.getAltitude(), 1)
				+ "m", left + g.getClipWidth() / 2 + 5, top - 5,
				Graphics.BASELINE | Graphics.LEFT);

	}

	private void drawGrid(Graphics g) {
		g.setColor(GRID_COLOR);

		// One step is used for both line directions so cells are square; a width of 240 gives 48
		// pixels, five columns, and on a 320-pixel height horizontal lines at 0, 48, up to 288.
		int step = g.getClipWidth() / SCALE_STEPS;

		for (int i = 0; i < g.getClipWidth(); i += step) {
			g.drawLine(i, 0, i, g.getClipHeight());

		}

		for (int i = 0; i < g.getClipHeight(); i += step) {
			g.drawLine(0, i, g.getClipWidth(), i);
		}

		// The scale bar lies two font heights above the bottom and runs from step to 2*step, so it
		// is exactly one grid cell long and the label gives the distance of one cell.
		int sh = g.getClipHeight() - 2 * g.getFont().getHeight();

		g.setColor(TEXT_COLOR);

		g.drawLine(step, sh, 2 * step, sh);
		g.drawLine(step, sh - 3, step, sh + 3);
		g.drawLine(2 * step, sh - 3, 2 * step, sh + 3);

		String distance_string;
		if (scale < 10) {
			distance_string = Helpers.formatDouble(scale, 1) + "m";
		} else if (scale > 1000) {
			distance_string = Helpers.formatDouble(scale / 1000.0, 1) + "km";
		} else {
			distance_string = Helpers.formatDouble(scale, 0) + "m";
		}

		// Label is centred below the middle of the bar at 1.5 steps.
		g.drawString(distance_string, new Double(step * 1.5).intValue(), sh,
				Graphics.TOP | Graphics.HCENTER);

	}

	private synchronized void drawCompas(Graphics g) {
		// The course is read once so all ticks and the target pointer use the same angle.
		float alfa = this.course;

		String[] letters = { "N", "E", "S", "W" };

		int x0 = g.getClipWidth() / 2;

		// Centre is at half width and two thirds height; the radius is a third of the height minus
		// 20, so the circle ends 20 pixels above the bottom.
		int y0 = g.getClipHeight() / 3 * 2;

		int R = g.getClipHeight() / 3 - 20;

		// Twelve ticks, one every 30 degrees; subtracting the course turns the dial so the heading
		// is up, and y uses negated cosine because screen y grows downward, so angle 0 points up
		// and 90 right. With course 90, N lands at -90 degrees, on the left.
		for (int i = 0; i < 360; i += 30) {
			int r = R - 10;

			int R5 = R + 5;

			int R3 = R / 5;

			int x1 = new Double(R
					* Math.sin((i - alfa) * Math.PI / 180.0)).intValue();

			int y1 = -new Double(R
					* Math.cos((i - alfa) * Math.PI / 180.0)).intValue();

			int x2 = new Double(r
					* Math.sin((i - alfa) * Math.PI / 180.0)).intValue();

			int y2 = -new Double(r
					* Math.cos((i - alfa) * Math.PI / 180.0)).intValue();

			int x3 = new Double(R5 *
					Math.sin((i - alfa) * Math.PI / 180.0)).intValue();

			int y3 = -new Double(R5 *
					Math.cos((i - alfa) * Math.PI / 180.0)).intValue();

			int x4 = new Double(R3 *
					Math.sin((i - alfa) * Math.PI / 180.0)).intValue();

			int y4 = -new Double(R3 *
					Math.cos((i - alfa) * Math.PI / 180.0)).intValue();

			g.setColor(COMPAS_COLOR);
			g.drawArc(x0 - R, y0 - R, 2 * R, 2 * R, 0, 360);
			g.drawLine(x0 + x2, y0 + y2, x0 + x1, y0 + y1);

			// Cardinal ticks run inward to a fifth of the radius and get their letter at R+5,
			// indexed 0 to 3 by i/90.
			if (i % 90 == 0) {
				g.drawLine(x0 + x4, y0 + y4, x0 + x1, y0 + y1);
				g.setColor(TEXT_COLOR);
				// Letters on the lower part of the dial hang from their top so they sit outside
				// the circle; the others stand on their baseline above it.
				if (y0 + y3 > y0 + (R / 2)) {
					g.drawString(letters[i / 90], x0 + x3, y0 + y3,
							Graphics.TOP | Graphics.HCENTER);
				} else {
					g.drawString(letters[i / 90], x0 + x3, y0 + y3,
							Graphics.BASELINE | Graphics.HCENTER);
				}
			}
		}

		Navigator nav = this.context.getNavigator();

		if (nav != null) {
			// Azimuth to the target relative to the heading, so the pointer shows the turn needed
			// on the rotated dial.
			float target_direction = nav.getAzimuthToTaget(this.context
					.getPositionProvider().getActualPosition())
					- alfa;

			// The arrow shaft runs from the centre to R, and two barbs go back to radius R-20 at
			// plus and minus 5 degrees to form the arrowhead.
			int rr = R - 20;

			int x1 = new Double(R
					* Math.sin((target_direction) * Math.PI / 180.0)).intValue();

			int y1 = -new Double(R
					* Math.cos((target_direction) * Math.PI / 180.0)).intValue();

			int x2 = new Double(rr
					* Math.sin((target_direction + 5) * Math.PI / 180.0))
					.intValue();

			int y2 = -new Double(rr
					* Math.cos((target_direction + 5) * Math.PI / 180.0))
					.intValue();

			int x3 = new Double(rr
					* Math.sin((target_direction - 5) * Math.PI / 180.0))
					.intValue();

			int y3 = -new Double(rr
					* Math.cos((target_direction - 5) * Math.PI / 180.0))
					.intValue();

			g.setColor(POINTER_COLOR);
			g.drawLine(x0, y0, x1 + x0, y1 + y0);
			g.drawLine(x1 + x0, y1 + y0, x2 + x0, y2 + y0);
			g.drawLine(x1 + x0, y1 + y0, x3 + x0, y3 + y0);
		}

	}

	/**
	 * Draws a fixed, unrotated dial with letters at fixed spots and a triangle whose tip is R
	 * pixels out along the course and whose base corners are 10 pixels from the centre at course
	 * plus and minus 90 degrees.
	 */
	private void drawCompasUpNorth(Graphics g) {
		int x0 = g.getClipWidth() / 2;

		int y0 = g.getClipHeight() / 3 * 2;

		int R = g.getClipHeight() / 3 - 20;

		g.setColor(COMPAS_COLOR);
		g.drawArc(x0 - R, y0 - R, 2 * R, 2 * R, 0, 360);

		g.drawString("N", x0, y0 - R - 3, Graphics.BASELINE | Graphics.HCENTER);
		g.drawString("S", x0, y0 + R + 3, Graphics.TOP | Graphics.HCENTER);
		g.drawString("E", x0 - R - 3, y0 + 3, Graphics.BASELINE | Graphics.RIGHT);
		g.drawString("W", x0 + R + 3, y0 + 3, Graphics.BASELINE | Graphics.LEFT);

		int x1 = new Double(R
				* Math.sin((course) * Math.PI / 180.0)).intValue();

		int y1 = -new Double(R
				* Math.cos((course) * Math.PI / 180.0)).intValue();

		int x2 = new Double(10
				* Math.sin((course + 90) * Math.PI / 180.0)).intValue();

		int y2 = -new Double(10
				* Math.cos((course + 90) * Math.PI / 180.0)).intValue();

		int x3 = new Double(10
				* Math.sin((course - 90) * Math.PI / 180.0)).intValue();

		int y3 = -new Double(10
				* Math.cos((course - 90) * Math.PI / 180.0)).intValue();

		g.setColor(POINTER_COLOR);
		g.drawLine(x0 + x1, y0 + y1, x0 + x2, y0 + y2);
		g.drawLine(x0 + x1, y0 + y1, x0 + x3, y0 + y3);
		g.drawLine(x0 + x2, y0 + y2, x0 + x3, y0 + y3);

	}

	private void drawTrackLog(Graphics g) {
		// Every logged position is visited on each paint; drawPosition skips those outside the
		// view port.
		Enumeration positions = context.getTrackLog().getAllPositions()
				.elements();

		while (positions.hasMoreElements()) {
			drawPosition(g, (Position4D) positions.nextElement());
		}

	}

	public void commandAction(Command command, Displayable displayable) {
	}

	public void changeMapScale(double scale) {

		// The height keeps the screen aspect ratio as in the constructor, so grid cells stay
		// square in degrees per pixel.
		viewPort.setDimension(scale, scale * getHeight() / getWidth());

		Position4D lastPosition = context.getTrackLog().getLastPosition();

		// Recentering on the last logged position also recomputes the scale label and requests a
		// repaint.
		this.changeMapPosition(lastPosition);

	}

	public void changeMapPosition(Position4D position) {
		viewPort.setCenter(position);
		// The grid splits the width into SCALE_STEPS cells, so dividing the longitude distance by
		// 5 gives the distance of one cell shown under the scale bar.
		scale = viewPort.getLongitudeDistance() / SCALE_STEPS;

		this.repaint();
	}

	public void drawPosition(Graphics g, Position4D wp) {
		if (this.viewPort.containsPosition(wp)) {
			Point point = viewPort.getPoint(wp);
			g.setColor(POINTER_COLOR);
			// Each point is a 3 by 3 pixel cross in the pointer colour.
			g.drawLine(point.x - 1, point.y, point.x + 1, point.y);
			g.drawLine(point.x, point.y - 1, point.x, point.y + 1);
		}
	}

	public void positionChanged(PositionProvider prov) {
		// Recenter first, then store the course that the next paint uses.
		this.changeMapPosition(prov.getActualPosition());
		course = prov.getCourse();
	}

	public void stateChanged(PositionProvider prov) {

	}

	protected void keyPressed(int key) {
		// Negative key codes are handled as game keys and all others as number keys.
		if (key < 0)
			switch (this.getGameAction(key)) {
			case UP:
				// zoom in
				if (viewPort.longitude_dimension > MINIMUMO_SCALE_ARC_SCREEN)
					changeMapScale(viewPort.longitude_dimension / 1.5);
				break;

			case DOWN:
				// zoom out
				if (viewPort.longitude_dimension < MAXIMUM_SCALE_ARC_SCREEN)
					changeMapScale(viewPort.longitude_dimension * 1.5);
				break;

			}
		else {

			switch (key) {
			case KEY_NUM0:

				// Only toggles the stored light flag in the settings; nothing here changes the
				// screen.
				switchBacklight();
			}
		}
	}

	private void switchBacklight() {
		if (this.context.getSettings().isLight()) {
			this.backlightOff();
		} else {
			backlightOn();
		}

	}

	public void backlightOn() {
		this.context.getSettings().setLight(true);

	}

	public void backlightOff() {
		this.context.getSettings().setLight(false);
	}

}
