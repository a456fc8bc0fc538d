/* Stand-in for the KNIME API (not KNIME's code): the execution context; creates in-memory tables. */
package org.knime.core.node;

import org.knime.core.data.DataTableSpec;

public class ExecutionContext extends ExecutionMonitor {

	public BufferedDataContainer createDataContainer(final DataTableSpec spec) {
		return new BufferedDataContainer(spec);
	}
}
