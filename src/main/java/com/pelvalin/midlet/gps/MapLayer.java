/*
 * Map contract used by MapManager: viewport checks select maps, loadMap runs while isMapLoaded is
 * false, only loaded maps are drawn, and deactivate runs when switching maps.
 */
package com.pelvalin.midlet.gps;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface MapLayer {

	public abstract boolean draw(Graphics graphics,
			WGS84ViewPort viewPort) throws OutOfMapException;

	public abstract WGS84ViewPort getAvailableViewPort();

	public abstract void setMapImage(Image rawMap);

	public abstract void loadMap();

	public abstract void deactivate();

	public abstract String getMapName();

	public abstract boolean isMapLoaded();

	public abstract boolean isDescriptorLoaded();

}
