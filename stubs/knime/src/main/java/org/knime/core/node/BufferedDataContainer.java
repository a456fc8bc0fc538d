/* Stand-in for the KNIME API (not KNIME's code): collects rows into an in-memory table. */
package org.knime.core.node;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

public class BufferedDataContainer {

	private final DataTableSpec spec;

	private final List<DataRow> rows = new ArrayList<>();

	private BufferedDataTable table;

	BufferedDataContainer(final DataTableSpec spec) {
		this.spec = spec;
	}

	public void addRowToTable(final DataRow row) {
		if (table != null) {
			throw new IllegalStateException("Container is closed.");
		}
		if (row.getNumCells() != spec.getNumColumns()) {
			throw new IllegalArgumentException("Row " + row.getKey() + " has " + row.getNumCells() + " cells, the spec "
					+ spec.getNumColumns() + " columns.");
		}
		// Repeated row keys are accepted here, while KNIME's container rejects a duplicate key.
		rows.add(row);
	}

	public void close() {
		if (table == null) {
			table = new BufferedDataTable(spec, rows);
		}
	}

	public BufferedDataTable getTable() {
		if (table == null) {
			throw new IllegalStateException("Container is not closed.");
		}
		return table;
	}
}
