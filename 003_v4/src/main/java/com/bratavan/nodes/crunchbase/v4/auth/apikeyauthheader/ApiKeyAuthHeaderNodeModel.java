/*
 * Node model with no input ports and one config port output that carries the API key to later
 * nodes. Both configure and execute build the same spec: the spec from
 * ConfigPortObjectSpec.getOrDefault with one InterceptorConfig appended, naming the
 * header-interceptor identifier and holding the stored key. Settings pass through
 * ApiKeyAuthHeaderNodeSettings, so the key is kept as a password entry.
 */
package com.bratavan.nodes.crunchbase.v4.auth.apikeyauthheader;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of ApiKeyAuthHeader.
 * Simple Basic/API Key Auth node
 *
 */
class ApiKeyAuthHeaderNodeModel extends NodeModel {

	private final ApiKeyAuthHeaderNodeSettings nodeSettings =
			new ApiKeyAuthHeaderNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected ApiKeyAuthHeaderNodeModel() {
		// The empty input array means the node starts a chain and needs no upstream data.
		super(new PortType[] {}, new PortType[] { ConfigPortObject.TYPE });
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inData,
			final ExecutionContext exec) throws Exception {

		// The port object only wraps the spec; no request is made here, and the key is only read
		// from the settings.
		return new PortObject[] { new ConfigPortObject(createSpec(null)) };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {

		return new PortObjectSpec[] { createSpec(null) };
	}

	/**
	 * Both callers here pass null for inSpec, so the appended interceptor entry is the only one
	 * this node adds.
	 */
	private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
		ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
		var data = new ApiKeyAuthHeaderInterceptorFactory.ApiKeyAuthData();
		data.apiKey = nodeSettings.apiKey();
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(
				ApiKeyAuthHeaderInterceptorFactory.IDENTIFIER,
				data));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
		// nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir,
			final ExecutionMonitor exec) throws IOException,
			CanceledExecutionException {
		// nothing to do.
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings)
			throws InvalidSettingsException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
			throws InvalidSettingsException {
		// validateSettings accepts any input, so a missing key reaches this point and loads as
		// null.
		nodeSettings.loadSettingsFrom(settings);
	}

}
