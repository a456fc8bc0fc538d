/* Stand-in for the KNIME API (not KNIME's code): a cell holding a double. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class DoubleCell extends DataCell {

	/**
	 * Its factory gives ValueCells here, while KNIME's gives DoubleCells.
	 */
	public static final DataType TYPE = DataType.textType("Number (double)", Double::valueOf);

	/** Gives the type of these cells. */
	public static final class DoubleCellFactory {

		public static final DataType TYPE = DoubleCell.TYPE;

		private DoubleCellFactory() {
		}
	}

	private final double value;

	public DoubleCell(final double value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
