/*
 * Turns the dialog's API key into a configuration spec that names the apiKey interceptor and
 * carries the key. During configure the spec is emitted as the output spec, and during execute it
 * is wrapped in a ConfigPortObject. Both paths go through createSpec, so the spec and the data
 * always agree.
 */
package com.bratavan.nodes.openai.v1.auth.apikey;

import com.bratavan.nodes.openai.v1.port.ConfigPortObject;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

class ApiKeyNodeModel {

    static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
			throws CanceledExecutionException, KNIMEException {
		
		final ApiKeyNodeParameters modelParameters = input.getParameters();

		output.setOutData(new ConfigPortObject(createSpec(null, modelParameters)));

	}

	static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {

		final ApiKeyNodeParameters modelParameters = input.getParameters();

		output.setOutSpecs(new ConfigPortObjectSpec[] {createSpec(null, modelParameters)});
	}

	/**
	 * Both callers pass null for inSpec, since the node has no input port to read an upstream spec
	 * from.
	 */
	private static ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec,
			final ApiKeyNodeParameters modelParameters) {
		final ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);

		final ApiKeyInterceptorFactory.ApiKeyAuthData data = new ApiKeyInterceptorFactory.ApiKeyAuthData();
		data.apiKey = modelParameters.apiKey.getPassword();

		// The config is tagged with the same identifier that ApiKeyInterceptorFactory passes to
		// its superclass, and only the password part of the credentials is copied in.
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(ApiKeyInterceptorFactory.IDENTIFIER, data));
	}
}
