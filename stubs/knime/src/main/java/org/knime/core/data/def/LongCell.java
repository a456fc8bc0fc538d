/* Stand-in for the KNIME API (not KNIME's code): a cell holding a long. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class LongCell extends DataCell {

	public static final DataType TYPE = DataType.textType("Number (long)", Long::valueOf);

	/** Gives the type of these cells. */
	public static final class LongCellFactory {

		public static final DataType TYPE = LongCell.TYPE;

		private LongCellFactory() {
		}
	}

	private final long value;

	public LongCell(final long value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
