/*
 * Stand-in for the KNIME API (not KNIME's code): runs a DefaultNode's configure and execute functions as a
 * NodeModel. Settings are the parameters object persisted by ParametersPersistence; validate() is called
 * when settings are applied.
 */
package org.knime.node;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.node.parameters.NodeParameters;

final class DefaultNodeModel extends NodeModel {

	private final DefaultModel model;

	private NodeParameters parameters;

	DefaultNodeModel(final DefaultNode node, final NodeCreationConfiguration config) {
		super(ports(node, config, true), ports(node, config, false));
		this.model = node.getModel();
		this.parameters = model.getParametersClass() == null ? null : ParametersPersistence.newInstance(model.getParametersClass());
	}

	private static PortType[] ports(final DefaultNode node, final NodeCreationConfiguration config, final boolean in) {
		final List<PortType> inputs = new ArrayList<>();
		final List<PortType> outputs = new ArrayList<>();
		if (node.getPorts() != null) {
			inputs.addAll(node.getPorts().inputs);
			outputs.addAll(node.getPorts().outputs);
		} else if (node.getDynamicPorts() != null) {
			node.getDynamicPorts().collect(config, inputs, outputs);
		}
		return (in ? inputs : outputs).toArray(PortType[]::new);
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		final PortObjectSpec[] outSpecs = new PortObjectSpec[getNrOutPorts()];
		model.getConfigure().configure(new DefaultModel.ConfigureInput() {

			@Override
			@SuppressWarnings("unchecked")
			public <T extends NodeParameters> T getParameters() {
				return (T) parameters;
			}

			@Override
			public PortObjectSpec getInPortSpec(final int index) {
				return inSpecs[index];
			}

			@Override
			public PortObjectSpec[] getInPortSpecs() {
				return inSpecs.clone();
			}
		}, new DefaultModel.ConfigureOutput() {

			@Override
			public void setOutSpecs(final PortObjectSpec... specs) {
				System.arraycopy(specs, 0, outSpecs, 0, specs.length);
			}

			@Override
			public void setOutSpec(final int index, final PortObjectSpec spec) {
				outSpecs[index] = spec;
			}
		});
		return outSpecs;
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final PortObject[] outObjects = new PortObject[getNrOutPorts()];
		model.getExecute().execute(new DefaultModel.ExecuteInput() {

			@Override
			@SuppressWarnings("unchecked")
			public <T extends NodeParameters> T getParameters() {
				return (T) parameters;
			}

			@Override
			public PortObject getInPortObject(final int index) {
				return inObjects[index];
			}

			@Override
			public PortObject[] getInPortObjects() {
				return inObjects.clone();
			}

			@Override
			public ExecutionContext getExecutionContext() {
				return exec;
			}
		}, new DefaultModel.ExecuteOutput() {

			@Override
			public void setOutData(final PortObject... data) {
				System.arraycopy(data, 0, outObjects, 0, data.length);
			}

			@Override
			public void setOutData(final int index, final PortObject data) {
				outObjects[index] = data;
			}
		});
		if (Arrays.stream(outObjects).anyMatch(o -> o == null)) {
			throw new IllegalStateException("The node left an output port without data.");
		}
		return outObjects;
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		if (parameters != null) {
			ParametersPersistence.save(parameters, settings);
		}
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		if (parameters != null) {
			ParametersPersistence.load(parameters.getClass(), settings).validate();
		}
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		if (parameters != null) {
			parameters = ParametersPersistence.load(parameters.getClass(), settings);
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) {
		// nothing is kept between runs
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) {
		// nothing is kept between runs
	}

	@Override
	protected void reset() {
		// nothing is kept between runs
	}
}
