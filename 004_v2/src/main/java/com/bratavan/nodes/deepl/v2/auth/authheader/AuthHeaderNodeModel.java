/*
 * Builds the node's outgoing configuration by appending an "auth_header" interceptor entry, which
 * carries the API key from the settings, to the incoming configuration spec. configure and execute
 * both go through createSpec. The spec announced at configure time is therefore built the same way
 * as the one wrapped in the port object at execute time.
 */
package com.bratavan.nodes.deepl.v2.auth.authheader;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class AuthHeaderNodeModel {

	@SuppressWarnings("unused")
	static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
			throws CanceledExecutionException, KNIMEException {

		final var modelParameters = (AuthHeaderNodeParameters) input.getParameters();

		// With the optional input unconnected the port object is null. The Optional chain turns
		// that into a null spec instead of throwing.
		final PortObject inPortObject = input.getInPortObject(0);
		final var spec = createSpec(
				(ConfigPortObjectSpec) Optional.ofNullable(inPortObject).map(PortObject::getSpec).orElse(null),
				modelParameters);
		output.setOutData(new ConfigPortObject[] { new ConfigPortObject(spec) });
	}

	@SuppressWarnings("unused")
	static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
		final var modelParameters = (AuthHeaderNodeParameters) input.getParameters();

		final var spec = createSpec((ConfigPortObjectSpec) input.getInPortSpec(0), modelParameters);
		output.setOutSpecs(new ConfigPortObjectSpec[] { spec });
	}

	private static ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec,
			final AuthHeaderNodeParameters modelParameters) {
		final var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
		final var data = new AuthHeaderInterceptorFactory.ApiKeyAuthData();
		// The plain key is taken from the credentials on every configure and execute call, so the
		// appended entry follows the current settings.
		data.apiKey = modelParameters.apiKey.getPassword();
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(AuthHeaderInterceptorFactory.IDENTIFIER, data));
	}
}
