/*
 * Called by HTTPAgent's run loop when a queued download finishes, with its action.
 */
package com.pelvalin.midlet.gps;

public interface HTTPAgentListener {
	public void notifyDownloadDone(HTTPAgent sender, String action);
}
