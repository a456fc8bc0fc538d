/* Stand-in for the KNIME API (not KNIME's code): the columns of a table. */
package org.knime.core.data;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.knime.core.node.port.PortObjectSpec;

public final class DataTableSpec implements PortObjectSpec {

	private final DataColumnSpec[] columns;

	/**
	 * Accepts duplicate column names, which KNIME's DataTableSpec rejects with
	 * IllegalArgumentException.
	 */
	public DataTableSpec(final DataColumnSpec... columns) {
		this.columns = columns.clone();
	}

	public int getNumColumns() {
		return columns.length;
	}

	public DataColumnSpec getColumnSpec(final int index) {
		return columns[index];
	}

	@Override
	public String toString() {
		return Arrays.stream(columns).map(DataColumnSpec::toString).collect(Collectors.joining(", "));
	}
}
