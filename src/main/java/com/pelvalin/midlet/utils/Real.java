package com.pelvalin.midlet.utils;

/**
 * Number type that zalnenix.ZalneNixProvider raises to powers with. It holds a double and leaves
 * the arithmetic to the java.lang of the JVM that MicroEmulator runs on.
 */
public class Real {
	private double value;

	public void assignDoubleBits(long bits) {
		value = Double.longBitsToDouble(bits);
	}

	public long toDoubleBits() {
		return Double.doubleToLongBits(value);
	}

	/** Raises this number to the given power */
	public void pow(Real exponent) {
		value = Math.pow(value, exponent.value);
	}
}
