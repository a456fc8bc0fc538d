/* Stand-in for the KNIME API (not KNIME's code). */
package org.knime.core.data.def;

import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.RowKey;

public class DefaultRow implements DataRow {

	private final RowKey key;

	private final List<DataCell> cells;

	public DefaultRow(final String key, final List<? extends DataCell> cells) {
		this(new RowKey(key), cells.toArray(DataCell[]::new));
	}

	public DefaultRow(final RowKey key, final DataCell... cells) {
		this.key = key;
		this.cells = List.of(cells);
	}

	@Override
	public RowKey getKey() {
		return key;
	}

	@Override
	public int getNumCells() {
		return cells.size();
	}

	@Override
	public DataCell getCell(final int index) {
		return cells.get(index);
	}
}
