/*
 * Keeps the maps found on the device and chooses which one to draw. run scans up to eleven file
 * roots' maps folders for XML descriptors, keeps each FileMapLayer whose descriptor loaded, then
 * registers the manager with the context. For a position, the local maps are those whose viewport
 * contains it; they can be cycled through, and after an OutOfMapException drawing falls back to
 * the first local map for the new centre. An online provider can replace the local map and has its
 * own zoom steps.
 */
package com.pelvalin.midlet.gps;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;

import zalnenix.ZalneNixProvider;

public class MapManager implements Runnable {

	public static final String MAP_DIR = "maps/";
	/**
	 * Null until scanMapFolders runs; getLocalMaps and unloadAllMaps iterate it.
	 */
	Vector mapLayers;
	Vector localMapLayers;
	/**
	 * Index of actualMap within localMapLayers; getNextLocalMap advances it modulo the list size.
	 */
	int localMapLayers_index;
	MapLayer actualMap;
	private Context context;
	/**
	 * Time in ms when a local map was last chosen; zero suppresses the load-timeout note in
	 * getMapStatusString.
	 */
	private long loading_map_start;
	private static final long MAP_LOAD_TIMEOUT = 10000;
	
	public MapManager(Context context) {
		super();
		this.context = context;
		loading_map_start = 0;
		this.actualOnlineZoom = 10;
	}

	public void scanMapFolders() {
		mapLayers = new Vector(); 
		Enumeration mapFoldes = FileSystemRegistry.listRoots();
		int maxFoldersToScan=11;
		while (mapFoldes.hasMoreElements() && maxFoldersToScan > 0){
			maxFoldersToScan--;			
			String currentRoot = (String)mapFoldes.nextElement();
			String mapFolderName = "file:///"+currentRoot+MAP_DIR;
			FileConnection fc = null;
			FileConnection fc2 = null;
			try {
				fc = (FileConnection) Connector.open(mapFolderName);
				if (fc.exists() && fc.isDirectory()){
					
					// itterate all xml files
					Enumeration mapDescriptors = fc.list("*.xml", false);
					while(mapDescriptors.hasMoreElements()){
						String mapDescriptorName = (String)mapDescriptors.nextElement();
						String fullMapDescrName =  mapFolderName+mapDescriptorName;
						fc2 = (FileConnection) Connector.open(fullMapDescrName);
						if (fc2.exists()){
							try
							{
								MapLayer fml= new FileMapLayer(context, fullMapDescrName);
								if (fml.isDescriptorLoaded()){
									mapLayers.addElement(fml);
									context.getLogger().log("Map added:"+mapDescriptorName);	
								}
							} catch (Exception e) {
								context.getLogger().log("Can't parse "+fullMapDescrName);
								e.printStackTrace();
							}
			            }
						fc2.close();						
					}										
				}
				fc.close();
			} catch (IOException e) {
				context.getLogger().log("FileManager: exception - "+mapFolderName);
			} finally {
				// closing an already closed connection has no effect
				if (fc2 != null) try {fc2.close();} catch (IOException e) {e.printStackTrace();}
				if (fc != null) try {fc.close();} catch (IOException e) {e.printStackTrace();}
			}
		}
	}
	
	public Vector getMaps() {
		return mapLayers;
	}

	/**
	 * Rebuilds the shared localMapLayers field on each call, so drawActualMap refreshes it on
	 * every draw.
	 */
	public Vector getLocalMaps(Position4D position) {
		localMapLayers = new Vector();
		for (int i=0; i< mapLayers.size(); i++){
			MapLayer fml= (MapLayer) mapLayers.elementAt(i);
			if (fml.getAvailableViewPort().containsPosition(position))
				localMapLayers.addElement(fml);
		}
		return localMapLayers;
	}

	public MapLayer getFirstLocalMap(Position4D position) {
		localMapLayers = getLocalMaps(position);
		if (localMapLayers.size() > 0){
			this.localMapLayers_index = 0;
			this.actualMap = (MapLayer)localMapLayers.firstElement();
			
			if (! this.actualMap.isMapLoaded()){
				this.actualMap.loadMap();
			}
			this.loading_map_start = new Date().getTime();
			return this.actualMap;
		}else
			return null;
	}

	private int actualOnlineZoom; 
	
	public MapLayer getOnlineMap(Position4D position) {
		if (actualMap != null){
			actualMap.deactivate();
			System.gc();
		}
		actualMap = new ZalneNixProvider(context, position, actualOnlineZoom);
		return actualMap;
	}	
	
	/**
	 * Zoom moves in steps of 2 between 6 and 16; from the initial 10, two calls give 8 then 6, and
	 * a third changes nothing. The cast requires actualMap to be the online provider.
	 */
	public void zoomOnlineMapOut(){
		if (actualOnlineZoom - 2 >= 6){
			actualOnlineZoom -=2;
			((ZalneNixProvider)actualMap).setActualZoom(actualOnlineZoom);
		}
	}
	
	public void zoomOnlineMapIn(){
		if (actualOnlineZoom + 2 <= 16){
			actualOnlineZoom +=2;
			((ZalneNixProvider)actualMap).setActualZoom(actualOnlineZoom);
		}
	}	
	
	/**
	 * Cycles to the next local map, wrapping: with 3 local maps and index 2, the next index is 0.
	 * It reports Failed and returns null when the current map is online or absent.
	 */
	public MapLayer getNextLocalMap() {
		context.setProgress("", 0);
		if (actualMap != null && !(actualMap instanceof ZalneNixProvider) && localMapLayers.size() > 0){
			context.setProgress("Unloading "+actualMap.getMapName(), 10);
			actualMap.deactivate();
			System.gc();
			context.setProgress("",20);
			this.localMapLayers_index = (this.localMapLayers_index + 1) %this.localMapLayers.size();
			this.actualMap = (MapLayer)localMapLayers.elementAt(this.localMapLayers_index);
			context.setProgress("Loading "+actualMap.getMapName(), 30);
			if (! actualMap.isMapLoaded()){
				this.actualMap.loadMap();
			}
			this.loading_map_start = new Date().getTime();
			return actualMap;
		}else{
			context.setProgress("Failed", 100);
			return null;
		}
	}

	public MapLayer getActualMap() {
		return actualMap;
	}

	public void unloadAllMaps() {
		for (int i=0; i< mapLayers.size(); i++){
			MapLayer fml= (MapLayer) mapLayers.elementAt(i);
			if (fml.isMapLoaded())
				fml.deactivate();
		}
		this.actualMap = null;
	}

	public void run() {
		scanMapFolders();
		context.setMapManager(this);
	}

	/**
	 * A map that is still not loaded 10000 ms after loading_map_start adds a failure line. For
	 * example, a map checked 12000 ms after it was chosen triggers the line.
	 */
	public String getMapStatusString() {
		StringBuffer buffer = new StringBuffer();
		if (actualMap instanceof ZalneNixProvider)
			return "Mapy.cz  - \u00a9Seznam.cz";
		if (this.localMapLayers != null && this.actualMap != null){
			if (localMapLayers.size() == 0){
				buffer.append("No maps for this position");
			}else{
				buffer.append("Map "+(localMapLayers_index+1)+"/"+localMapLayers.size());
			}
			if (! this.actualMap.isMapLoaded()){
				if (this.loading_map_start != 0){
					long msTimeElapsed = new Date().getTime() - loading_map_start;
					if (msTimeElapsed >= MAP_LOAD_TIMEOUT){
						buffer.append("\nFailed loading map");
					}
				}					
			}
		}else{
			buffer.append("No maps for this position");				
		}
		return buffer.toString();
	}

	/**
	 * Returns true only when a loaded map drew; while loading, or after an OutOfMapException
	 * fallback, it returns false.
	 */
	public boolean drawActualMap(Graphics g, WGS84ViewPort vp){
		if (actualMap ==  null){
			unloadAllMaps();
			getFirstLocalMap(vp.center);
		}

		try{
			getLocalMaps(vp.center);
			if (actualMap != null && actualMap.isMapLoaded()){
				return actualMap.draw(g, vp);
			}							
		} catch (OutOfMapException e) {
			context.getLogger().log("OutOfMapExceptio ocured");
			unloadAllMaps();
			getFirstLocalMap(vp.center);
		}
		return false;		
	}

}
