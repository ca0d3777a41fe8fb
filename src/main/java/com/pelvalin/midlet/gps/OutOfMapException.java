/*
 * Declared by MapLayer.draw; carries the position, which getMessage and toString both include.
 */
package com.pelvalin.midlet.gps;

public class OutOfMapException extends Exception{

	private Position4D pos;
	
	public OutOfMapException(Position4D position) {
		pos = position;
	}

	public String getMessage() {
		return "Can't draw map for position "+pos.toString();
	}
	
	public String toString() {
		return "OutOfMapException: position="+pos.toString();
	}

}
