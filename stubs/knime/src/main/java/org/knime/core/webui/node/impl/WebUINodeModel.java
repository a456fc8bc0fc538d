/*
 * Stand-in for the KNIME API (not KNIME's code): a node model whose settings are a DefaultNodeSettings
 * object, persisted by reflection and handed to configure and execute.
 */
package org.knime.core.webui.node.impl;

import java.io.File;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.node.ParametersPersistence;

/**
 * Keeps one settings object of the given class, created by ParametersPersistence in the
 * constructor and replaced by each loadValidatedSettingsFrom, and hands it to the two-argument
 * configure and execute; validateSettings loads the settings only so that bad input throws, and
 * discards the result.
 */
public abstract class WebUINodeModel<S extends DefaultNodeSettings> extends NodeModel {

	private final Class<S> settingsClass;

	private S settings;

	protected WebUINodeModel(final WebUINodeConfiguration configuration, final Class<S> settingsClass) {
		this(configuration.getInputPortTypes(), configuration.getOutputPortTypes(), settingsClass);
	}

	protected WebUINodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes, final Class<S> settingsClass) {
		super(inPortTypes, outPortTypes);
		this.settingsClass = settingsClass;
		this.settings = ParametersPersistence.newInstance(settingsClass);
	}

	protected abstract PortObjectSpec[] configure(PortObjectSpec[] inSpecs, S modelSettings) throws InvalidSettingsException;

	protected abstract PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, S modelSettings) throws Exception;

	@Override
	protected final PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		return configure(inSpecs, settings);
	}

	@Override
	protected final PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		return execute(inObjects, exec, settings);
	}

	@Override
	protected final void saveSettingsTo(final NodeSettingsWO nodeSettings) {
		ParametersPersistence.save(settings, nodeSettings);
	}

	@Override
	protected final void validateSettings(final NodeSettingsRO nodeSettings) throws InvalidSettingsException {
		ParametersPersistence.load(settingsClass, nodeSettings);
	}

	@Override
	protected final void loadValidatedSettingsFrom(final NodeSettingsRO nodeSettings) throws InvalidSettingsException {
		settings = ParametersPersistence.load(settingsClass, nodeSettings);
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
