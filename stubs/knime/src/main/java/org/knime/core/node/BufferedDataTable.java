/* Stand-in for the KNIME API (not KNIME's code): an in-memory table. */
package org.knime.core.node;

import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

public final class BufferedDataTable implements PortObject {

	public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(BufferedDataTable.class);

	private final DataTableSpec spec;

	private final List<DataRow> rows;

	BufferedDataTable(final DataTableSpec spec, final List<DataRow> rows) {
		this.spec = spec;
		this.rows = List.copyOf(rows);
	}

	@Override
	public DataTableSpec getSpec() {
		return spec;
	}

	public DataTableSpec getDataTableSpec() {
		return spec;
	}

	/**
	 * KNIME's tables have no getRows and are read through their iterators instead.
	 */
	public List<DataRow> getRows() {
		return rows;
	}

	public long size() {
		return rows.size();
	}

	@Override
	public String getSummary() {
		return "Rows: " + rows.size() + ", Cols: " + spec.getNumColumns();
	}
}
