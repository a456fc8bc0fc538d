/* Stand-in for the KNIME API (not KNIME's code): the date and time with zone type, read from ISO text. */
package org.knime.core.data.time.zoneddatetime;

import java.time.ZonedDateTime;

import org.knime.core.data.DataType;

public final class ZonedDateTimeCellFactory {

	public static final DataType TYPE = DataType.textType("Zoned Date Time", ZonedDateTime::parse);

	private ZonedDateTimeCellFactory() {
	}
}
