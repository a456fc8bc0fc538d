/*
 * Stand-in for the KNIME API (not KNIME's code): the host's handle on one node. It does what the KNIME
 * workflow manager does with a node (create model and dialog, apply settings, configure, execute), and
 * lives in this package because those methods are protected.
 */
package org.knime.core.node;

import java.util.Set;

import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

public final class NodeRunner {

	private final NodeFactory<?> factory;

	private final NodeCreationConfiguration creationConfig;

	private final NodeModel model;

	/** Creates the node's model; portGroups names the optional port groups added to the node. */
	public NodeRunner(final NodeFactory<?> factory, final Set<String> portGroups) {
		this.factory = factory;
		this.creationConfig = new NodeCreationConfiguration(portGroups);
		this.model = factory instanceof ConfigurableNodeFactory<?> configurable
				? configurable.createNodeModel(creationConfig) : factory.createNodeModel();
	}

	public NodeModel getModel() {
		return model;
	}

	/** The node's current settings. */
	public NodeSettings saveSettings() {
		final NodeSettings settings = new NodeSettings("model");
		model.saveSettingsTo(settings);
		return settings;
	}

	/** Validates the settings, then applies them, as KNIME does when a dialog is closed with OK. */
	public void loadSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		model.validateSettings(settings);
		model.loadValidatedSettingsFrom(settings);
	}

	public PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		checkInputs(inSpecs);
		final PortObjectSpec[] outSpecs = model.configure(inSpecs);
		if (outSpecs == null || outSpecs.length != model.getNrOutPorts()) {
			throw new IllegalStateException("configure returned " + (outSpecs == null ? "null" : outSpecs.length + " specs")
					+ " for " + model.getNrOutPorts() + " output ports.");
		}
		return outSpecs;
	}

	/**
	 * KNIME's workflow manager always configures a node before executing it, but this method does
	 * not call configure first, so the caller must keep that order.
	 */
	public PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		checkInputs(inObjects);
		final PortObject[] outObjects = model.execute(inObjects, exec);
		if (outObjects == null || outObjects.length != model.getNrOutPorts()) {
			throw new IllegalStateException("execute returned " + (outObjects == null ? "null" : outObjects.length + " objects")
					+ " for " + model.getNrOutPorts() + " output ports.");
		}
		return outObjects;
	}

	private void checkInputs(final Object[] inputs) {
		if (inputs.length != model.getNrInPorts()) {
			throw new IllegalArgumentException(inputs.length + " inputs for " + model.getNrInPorts() + " input ports.");
		}
		for (int i = 0; i < inputs.length; i++) {
			if (inputs[i] == null && !model.getInPortType(i).isOptional()) {
				throw new IllegalArgumentException("Input port " + i + " (" + model.getInPortType(i) + ") is not connected.");
			}
		}
	}

	/** Whether the node has a classic (Swing) dialog. */
	public boolean hasDialog() {
		return factory.hasDialog();
	}

	public NodeDialogPane createDialog() {
		return factory instanceof ConfigurableNodeFactory<?> configurable
				? configurable.createNodeDialogPane(creationConfig) : factory.createNodeDialogPane();
	}

	public static void loadDialog(final NodeDialogPane dialog, final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		dialog.loadSettingsFrom(settings, specs);
	}

	public static NodeSettings saveDialog(final NodeDialogPane dialog) throws InvalidSettingsException {
		final NodeSettings settings = new NodeSettings("model");
		dialog.saveSettingsTo(settings);
		return settings;
	}
}
