/*
 * Callback interface through which a position source reports changes of its state and of its
 * position.
 */
package com.pelvalin.midlet.gps;

public interface PositionListener {
    public void stateChanged(PositionProvider positionProvider);
    public void positionChanged(PositionProvider positionProvider);
}
