/*
 * Stand-in for the kXML 1 document tree: an element with its children, text nodes among them.
 */
package org.kxml.kdom;

import org.kxml.Attribute;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;

public class Element {
	private org.w3c.dom.Element node;

	Element(org.w3c.dom.Element node) {
		this.node = node;
	}

	/** First child element of this name, null if there is none */
	public Element getElement(String name) {
		for (int i = 0; i < getChildCount(); i++) {
			Element child = getElement(i);
			if (child != null && child.getName().equals(name)) {
				return child;
			}
		}
		return null;
	}

	/** The child at this index, null where it is not an element */
	public Element getElement(int index) {
		Node child = node.getChildNodes().item(index);
		return child instanceof org.w3c.dom.Element ? new Element((org.w3c.dom.Element) child) : null;
	}

	public int getChildCount() {
		return node.getChildNodes().getLength();
	}

	public String getName() {
		return node.getTagName();
	}

	public String getText() {
		return node.getTextContent();
	}

	/** The attribute of this name, null if the element has none */
	public Attribute getAttribute(String name) {
		Attr attribute = node.getAttributeNode(name);
		return attribute == null ? null : new Attribute(attribute.getValue());
	}
}
