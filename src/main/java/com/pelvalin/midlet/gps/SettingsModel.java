/*
 * Keeps the user settings in memory and stores them in a single record of an RMS record store. The
 * constructor assigns defaults and then calls readSettings, so stored values replace the defaults
 * wherever a record exists. saveSettings and readSettings handle the same fields in the same order
 * through Data streams, so any field that is added, removed or reordered in one must be changed
 * the same way in the other. The light flag exists only in memory and is never written.
 */
package com.pelvalin.midlet.gps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsModel {
    /**
     * Settings are looked up under this store name, so renaming it means settings saved under the
     * old name are no longer found.
     */
    public static final String RECORD_STORE_ID = "GPSka settings";

    /**
     * Allowed values of coordsFormat.
     */
    public static final int FORMAT_WGS84 = 0;
    public static final int FORMAT_WGS84_MIN = 1;
    public static final int FORMAT_WGS84_SEC = 2;
    /**
     * Allowed values of positionProviderType.
     */
    public static final int POSITION_PROVIDER_INTERNAL = 0;
    public static final int POSITION_PROVIDER_SIMULATOR = 1;
    //Values saved to datastore
    public int coordsFormat = FORMAT_WGS84_MIN;
    public int positionProviderType = POSITION_PROVIDER_INTERNAL;
    public double initial_latitude;
    public double initial_longitude;
    public boolean light;
    boolean showWaypoints;
    boolean showTrackLog;
    boolean showMap;
    /**
     * Allowed values of mapSource; isOnlineMapSource tests for MAPSOURCE_ONLINE.
     */
    public static final int MAPSOURCE_FILE = 0;
    public static final int MAPSOURCE_ONLINE = 1;
    int mapSource;
    int onlineMapZoom;

    public SettingsModel() {
        initial_latitude = 50.095;
        initial_longitude = 14.4;
        showWaypoints = true;
        showMap = true;
        showTrackLog = true;
        mapSource = MAPSOURCE_FILE;
        onlineMapZoom = 11;
        // Runs last so stored values win; each field the record does not reach keeps the default
        // set above.
        readSettings();
    }

    public int getCoordsFormat() {
        return coordsFormat;
    }

    /**
     * There is no range check: any int is stored here and written as is by saveSettings.
     */
    public void setCoordsFormat(int coordsFormat) {
        this.coordsFormat = coordsFormat;
    }

    public int getPositionProviderType() {
        return positionProviderType;
    }

    public void setPositionProviderType(int positionProviderType) {
        this.positionProviderType = positionProviderType;
    }

    public double getInitial_latitude() {
        return initial_latitude;
    }

    public void setInitial_latitude(double initial_latitude) {
        this.initial_latitude = initial_latitude;
    }

    public double getInitial_longitude() {
        return initial_longitude;
    }

    public void setInitial_longitude(double initial_longitude) {
        this.initial_longitude = initial_longitude;
    }


    /**
     * Serializes four ints, two doubles and three booleans into 35 bytes and stores them as record
     * 1. Returns true on success; after any exception it prints the stack trace and returns false.
     */
    public boolean saveSettings() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(RECORD_STORE_ID, true);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The write order here is the stored layout and must match the read order in
            // readSettings.
            dataOutputStream.writeInt(positionProviderType);
            dataOutputStream.writeDouble(initial_latitude);
            dataOutputStream.writeDouble(initial_longitude);
            dataOutputStream.writeInt(coordsFormat);
            dataOutputStream.writeBoolean(showMap);
            dataOutputStream.writeBoolean(showWaypoints);
            dataOutputStream.writeBoolean(showTrackLog);
            dataOutputStream.writeInt(mapSource);
            dataOutputStream.writeInt(onlineMapZoom);
            
            // Closing flushes the data stream, so toByteArray receives every written byte.
            dataOutputStream.close();
            byte[] data = byteArrayOutputStream.toByteArray();
            // A next record id of 1 means the store has never held a record, so record 1 is
            // created; otherwise record 1 is overwritten.
            if (store.getNextRecordID() == 1) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public void readSettings() {
        RecordStore store = null;
        try {
            // Because create is true, the first run makes an empty store, and getRecord(1) then
            // throws a RecordStoreException, which is swallowed so that every default stays in
            // place.
            store = RecordStore.openRecordStore(RECORD_STORE_ID, true);

            byte[] buffer = store.getRecord(1);
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(buffer);
            DataInputStream inputStream = new DataInputStream(arrayInputStream);
            // If the record is shorter than the full layout, the inner catch stops reading: fields
            // read before the failure keep their stored values and the rest keep their defaults.
            try {
                setPositionProviderType(inputStream.readInt());
                setInitial_latitude(inputStream.readDouble());
                setInitial_longitude(inputStream.readDouble());
                setCoordsFormat(inputStream.readInt());
                showMap = inputStream.readBoolean();
                showWaypoints = inputStream.readBoolean();
                showTrackLog = inputStream.readBoolean();
                mapSource =  inputStream.readInt();
                onlineMapZoom = inputStream.readInt();
            } catch (Exception ex) {

            }
        } catch (RecordStoreException e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e1) {
                }
                store = null;
            }
        }
    }

    public boolean isLight() {
        return light;
    }

    public void setLight(boolean light) {
        this.light = light;
    }

    public boolean isShowWaypoints() {
        return showWaypoints;
    }

    public void setShowWaypoints(boolean showWaypoints) {
        this.showWaypoints = showWaypoints;
    }

    public int getMapSource() {
        return mapSource;
    }

    public void setMapSource(int mapSource) {
        this.mapSource = mapSource;
    }

    public int getOnlineMapZoom() {
        return onlineMapZoom;
    }

    public void setOnlineMapZoom(int onlineMapZoom) {
        this.onlineMapZoom = onlineMapZoom;
    }

    public boolean isShowMap() {
        return showMap;
    }

    public void setShowMap(boolean showMap) {
        this.showMap = showMap;
    }

    public boolean isShowTrackLog() {
        return showTrackLog;
    }

    public void setShowTrackLog(boolean showTrackLog) {
        this.showTrackLog = showTrackLog;
    }

    /**
     * Returns false for every mapSource value other than MAPSOURCE_ONLINE, including values
     * outside the defined constants.
     */
    public boolean isOnlineMapSource() {
        return mapSource == MAPSOURCE_ONLINE;
    }
}
