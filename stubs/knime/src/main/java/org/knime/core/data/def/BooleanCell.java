/* Stand-in for the KNIME API (not KNIME's code): a cell holding a boolean. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class BooleanCell extends DataCell {

	/**
	 * Its factory gives ValueCells here, while KNIME's gives BooleanCells.
	 */
	public static final DataType TYPE = DataType.textType("Boolean", BooleanCell::parse);

	/** Gives the type of these cells. */
	public static final class BooleanCellFactory {

		public static final DataType TYPE = BooleanCell.TYPE;

		private BooleanCellFactory() {
		}
	}

	private final boolean value;

	public BooleanCell(final boolean value) {
		this.value = value;
	}

	private static Boolean parse(final String text) {
		if (!"true".equalsIgnoreCase(text) && !"false".equalsIgnoreCase(text)) {
			throw new IllegalArgumentException("Not a boolean: " + text);
		}
		return Boolean.valueOf(text);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
