/* Stand-in for the KNIME API (not KNIME's code): the binary object type; its cells hold bytes. */
package org.knime.core.data.blob;

import org.knime.core.data.DataType;

public final class BinaryObjectDataCell {

	public static final DataType TYPE = DataType.binaryType("Binary object", bytes -> bytes);

	private BinaryObjectDataCell() {
	}
}
