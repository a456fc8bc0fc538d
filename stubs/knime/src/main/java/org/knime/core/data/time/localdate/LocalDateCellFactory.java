/* Stand-in for the KNIME API (not KNIME's code): the local date type, read from ISO text. */
package org.knime.core.data.time.localdate;

import java.time.LocalDate;

import org.knime.core.data.DataType;

public final class LocalDateCellFactory {

	public static final DataType TYPE = DataType.textType("Local Date", LocalDate::parse);

	private LocalDateCellFactory() {
	}
}
