/*
 * Node with no inputs and one configuration output that carries the API key to downstream request
 * nodes. configure and execute build the same spec: the default configuration spec with an
 * InterceptorConfig appended, pairing ApiKeyInterceptorFactory.IDENTIFIER with an ApiKeyAuthData
 * that holds the current key. Because configure already yields the full spec, downstream nodes see
 * the key before this node runs. Settings are the only state; nothing is written to the internals
 * directory.
 */
package com.bratavan.nodes.worldnewsapi.v1.auth.apikey;

import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObject;
import com.bratavan.nodes.worldnewsapi.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class ApiKeyNodeModel extends NodeModel {

	private final ApiKeyNodeSettings nodeSettings;

	protected ApiKeyNodeModel() {
		super(new PortType[] {}, new PortType[] { ConfigPortObject.TYPE });
		nodeSettings = new ApiKeyNodeSettings();
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// The output object only wraps the spec; execution does no network work.
		return new PortObject[] { new ConfigPortObject(createSpec(null)) };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		return new PortObjectSpec[] { createSpec(null) };
	}

	/**
	 * Passing null makes getOrDefault start from the default spec rather than from an upstream
	 * one.
	 */
	private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
		final var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
		final var data = new ApiKeyInterceptorFactory.ApiKeyAuthData();
		// The key is read at call time, so the spec reflects the settings loaded last.
		data.apiKey = nodeSettings.apiKey();
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(ApiKeyInterceptorFactory.IDENTIFIER, data));
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Any settings are accepted here; the key is only checked for emptiness in the dialog.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to reset
	}
}
