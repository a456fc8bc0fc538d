/*
 * Turns the stored bearer token into a configuration spec that holds one interceptor entry filed
 * under BearerAuthInterceptorFactory.IDENTIFIER. Configure returns that spec, and execute wraps
 * the same construction in a ConfigPortObject, so both stages build it the same way.
 */
package com.bratavan.nodes.library.scopus.auth.bearerauth;

import com.bratavan.nodes.library.scopus.port.ConfigPortObject;
import com.bratavan.nodes.library.scopus.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

class BearerAuthNodeModel {

	static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output)
			throws CanceledExecutionException, KNIMEException {
		BearerAuthNodeParameters modelParameters = input.getParameters();
		// The node has no input port, so null stands for the input spec.
		output.setOutData(new ConfigPortObject[] { new ConfigPortObject(createSpec(null, modelParameters)) });
	}

	static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {
		final BearerAuthNodeParameters modelParameters = input.getParameters();
		final var outSpec = createSpec(null, modelParameters);
		output.setOutSpecs(new ConfigPortObjectSpec[] { outSpec });
	}

	private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, BearerAuthNodeParameters modelParameters) {
		// With inSpec null from both callers, the spec starts from what getOrDefault returns for
		// null.
		final var spec = ConfigPortObjectSpec.getOrDefault(inSpec);

		final var data = new BearerAuthInterceptorFactory.HttpAuthData();
		// Only the password part of the credentials is used; it is copied in plain text into the
		// data for the interceptor factory.
		data.bearer = modelParameters.bearer.getPassword();

		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(BearerAuthInterceptorFactory.IDENTIFIER, data));
	}

}
