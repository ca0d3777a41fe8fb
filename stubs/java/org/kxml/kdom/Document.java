/*
 * Stand-in for the kXML 1 document tree: holds the root element of a parsed document.
 */
package org.kxml.kdom;

import java.io.IOException;

import org.kxml.parser.XmlParser;

public class Document {
	private Element root;

	public void parse(XmlParser parser) throws IOException {
		root = new Element(parser.read().getDocumentElement());
	}

	/** The root element when it has this name, else null */
	public Element getElement(String name) {
		return root != null && root.getName().equals(name) ? root : null;
	}
}
