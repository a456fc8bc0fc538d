/* Stand-in for the KNIME API (not KNIME's code): creates the cells of one data type. */
package org.knime.core.data;

import java.io.IOException;
import java.io.InputStream;

public interface DataCellFactory {

	DataType getDataType();

	interface FromString extends DataCellFactory {

		DataCell createCell(String input);
	}

	interface FromInputStream extends DataCellFactory {

		DataCell createCell(InputStream input) throws IOException;
	}
}
