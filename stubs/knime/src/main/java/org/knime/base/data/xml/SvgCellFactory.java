/* Stand-in for the KNIME API (not KNIME's code): the SVG image type; its cells hold well-formed SVG text. */
package org.knime.base.data.xml;

import org.knime.core.data.DataType;
import org.knime.core.data.xml.XMLCellFactory;

public final class SvgCellFactory {

	public static final DataType TYPE = DataType.textType("SVG", XMLCellFactory::parse);

	private SvgCellFactory() {
	}
}
