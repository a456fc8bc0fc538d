/* Stand-in for the KNIME API (not KNIME's code). */
package org.knime.core.data;

import java.util.ArrayList;
import java.util.List;

public final class DataTableSpecCreator {

	private final List<DataColumnSpec> columns = new ArrayList<>();

	/**
	 * No duplicate-name check here, unlike KNIME's creator, which throws.
	 */
	public DataTableSpecCreator addColumns(final DataColumnSpec... specs) {
		columns.addAll(List.of(specs));
		return this;
	}

	public DataTableSpec createSpec() {
		return new DataTableSpec(columns.toArray(DataColumnSpec[]::new));
	}
}
