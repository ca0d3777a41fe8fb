/*
 * Stand-in for the kXML 1 parser: reads an XML document from a Reader. The parsing itself is handed
 * to the JDK's own DOM parser.
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	private Reader reader;

	public XmlParser(Reader reader) {
		this.reader = reader;
	}

	/** Parses the whole document */
	public org.w3c.dom.Document read() throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader));
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		} catch (SAXException e) {
			throw new IOException(e.getMessage());
		}
	}
}
