/*
 * Holds references to the application's shared services, plus a small progress-display state, so
 * each component receives one object instead of many. The services are the logger, settings,
 * position provider, track log, map and waypoint managers, navigator and HTTP agent. Every field
 * is filled through its setter by whoever creates the service and read back through its getter.
 * Nothing here creates or checks them, so a getter returns null until its setter has run.
 */
package com.pelvalin.midlet.gps;

public class Context {
	private TrackLog trackLog;

	public HTTPAgent getHttpAgent() {
		return httpAgent;
	}

	public void setHttpAgent(HTTPAgent httpAgent) {
		this.httpAgent = httpAgent;
	}

	private Logger logger ;
	private SettingsModel settings;
	private PositionProvider positionProvider;
	private MapManager mapManager;
	private WayPointManager wpManager;
	private Navigator navigator;
	/**
	 * Progress stays hidden until setProgress or setShowProgress turns it on.
	 */
	private boolean showProgress = false;
	private String progressStatusText;
	private int progressPctDone;
	private HTTPAgent httpAgent;
	
	public int getProgressPctDone() {
		return progressPctDone;
	}

	public void setProgressPctDone(int progressPctDone) {
		this.progressPctDone = progressPctDone;
	}

	public String getProgressStatusText() {
		return progressStatusText;
	}

	public void setProgressStatusText(String progressStatusText) {
		this.progressStatusText = progressStatusText;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
	
	/**
	 * Shows a status line with a percentage. A value of exactly 100 hides it again, so
	 * setProgress("Done", 100) stores the text and percent yet leaves showProgress false.
	 */
	public void setProgress(String text, int pct) {
		showProgress = true;
		progressStatusText = text;
		progressPctDone = pct;
		if (pct == 100) showProgress = false;
	}

	public TrackLog getTrackLog() {
		return trackLog;
	}

	public void setTrackLog(TrackLog trackLog) {
		this.trackLog = trackLog;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	public PositionProvider getPositionProvider() {
		return positionProvider;
	}

	public void setPositionProvider(PositionProvider positionProvider) {
		this.positionProvider = positionProvider;
	}

	public SettingsModel getSettings() {
		return settings;
	}

	public void setSettings(SettingsModel settings) {
		this.settings = settings;
	}

	public MapManager getMapManager() {
		return mapManager;
	}

	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}

	public WayPointManager getWpManager() {
		return wpManager;
	}

	public void setWpManager(WayPointManager wpManager) {
		this.wpManager = wpManager;
	}

	public Navigator getNavigator() {
		return navigator;
	}

	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}
}
