/*
 * Stand-in for the kXML 1 document tree: the value of an element's attribute.
 */
package org.kxml;

public class Attribute {
	private String value;

	public Attribute(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
