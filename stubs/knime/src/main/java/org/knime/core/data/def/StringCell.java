/* Stand-in for the KNIME API (not KNIME's code): a cell holding a String. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class StringCell extends DataCell {

	public static final DataType TYPE = DataType.textType("String", s -> s);

	/** Gives the type of these cells. */
	public static final class StringCellFactory {

		public static final DataType TYPE = StringCell.TYPE;

		private StringCellFactory() {
		}
	}

	private final String value;

	/**
	 * Accepts null, which KNIME's StringCell rejects with a NullPointerException.
	 */
	public StringCell(final String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
