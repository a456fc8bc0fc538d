/*
 * Builds the node's output from its parameters. Both configure and execute call createSpec, so the
 * spec announced before execution matches the one wrapped in the ConfigPortObject at execution.
 */
package com.bratavan.nodes.library.wosjournal.auth.key;

import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

/**
 * Node model
 *
 */
class KeyNodeModel {

	static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
			throws CanceledExecutionException, KNIMEException {
		final KeyNodeParameters modelParameters = input.getParameters();
		output.setOutData(new ConfigPortObject(createSpec(null, modelParameters)));
	}

	static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
		final KeyNodeParameters modelParameters = input.getParameters();
		output.setOutSpecs(new ConfigPortObjectSpec[] { createSpec(null, modelParameters) });
	}

	/**
	 * Both callers pass null for inSpec, so getOrDefault supplies the starting spec, and the key
	 * config is appended to it.
	 */
	private static ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec,
			final KeyNodeParameters modelParameters) {
		// start from the inport configuration
		var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
		// add our configuration
		var data = new KeyInterceptorFactory.ApiKeyAuthData();
		// Only the password part of the credentials becomes the key that the interceptor later
		// sends.
		data.apiKey = modelParameters.apiKey.getPassword();
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(KeyInterceptorFactory.IDENTIFIER, data));
	}

}
