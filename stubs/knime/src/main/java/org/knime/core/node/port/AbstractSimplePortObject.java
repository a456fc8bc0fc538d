/* Stand-in for the KNIME API (not KNIME's code): a port object saved to and loaded from a ModelContent. */
package org.knime.core.node.port;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;

public abstract class AbstractSimplePortObject implements PortObject {

	/** Base of the (empty) serializer classes the port objects declare. */
	public abstract static class AbstractSimplePortObjectSerializer<T extends AbstractSimplePortObject> {
	}

	@Override
	public abstract String getSummary();

	@Override
	public abstract PortObjectSpec getSpec();

	protected abstract void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException;

	protected abstract void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec)
			throws InvalidSettingsException, CanceledExecutionException;
}
