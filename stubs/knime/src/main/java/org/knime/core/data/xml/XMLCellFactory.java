/* Stand-in for the KNIME API (not KNIME's code): the XML type; its cells hold well-formed XML text. */
package org.knime.core.data.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.knime.core.data.DataType;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XMLCellFactory {

	public static final DataType TYPE = DataType.textType("XML", XMLCellFactory::parse);

	/** Checks that the text is well-formed XML and returns it. */
	public static String parse(final String text) {
		try {
			final var factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
			return text;
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalArgumentException("Not well-formed XML: " + e.getMessage(), e);
		}
	}

	private XMLCellFactory() {
	}
}
