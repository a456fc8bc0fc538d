/* Stand-in for the KNIME API (not KNIME's code): a node's model, driven by the host through NodeRunner. */
package org.knime.core.node;

import java.io.File;
import java.io.IOException;

import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

public abstract class NodeModel {

	private final PortType[] inPortTypes;

	private final PortType[] outPortTypes;

	protected NodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		this.inPortTypes = inPortTypes.clone();
		this.outPortTypes = outPortTypes.clone();
	}

	public final int getNrInPorts() {
		return inPortTypes.length;
	}

	public final int getNrOutPorts() {
		return outPortTypes.length;
	}

	public final PortType getInPortType(final int index) {
		return inPortTypes[index];
	}

	public final PortType getOutPortType(final int index) {
		return outPortTypes[index];
	}

	/**
	 * Abstract here, while KNIME's NodeModel gives configure and execute default bodies that pass
	 * tables on to its DataTableSpec and BufferedDataTable overloads; a node run on this stub must
	 * override these port forms.
	 */
	protected abstract PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException;

	protected abstract PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception;

	protected abstract void loadInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException;

	protected abstract void saveInternals(File nodeInternDir, ExecutionMonitor exec)
			throws IOException, CanceledExecutionException;

	protected abstract void saveSettingsTo(NodeSettingsWO settings);

	protected abstract void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

	protected abstract void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;

	protected abstract void reset();
}
