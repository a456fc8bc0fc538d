/* Stand-in for the KNIME API (not KNIME's code): a cell holding a int. */
package org.knime.core.data.def;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

public final class IntCell extends DataCell {

	/**
	 * Its factory gives ValueCells here, while KNIME's gives IntCells.
	 */
	public static final DataType TYPE = DataType.textType("Number (integer)", Integer::valueOf);

	/** Gives the type of these cells. */
	public static final class IntCellFactory {

		public static final DataType TYPE = IntCell.TYPE;

		private IntCellFactory() {
		}
	}

	private final int value;

	public IntCell(final int value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
