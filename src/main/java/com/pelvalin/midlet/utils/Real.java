package com.pelvalin.midlet.utils;

/**
 * Number type for the arithmetic that CLDC's Math lacks, such as pow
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
