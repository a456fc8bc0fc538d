/*
 * Turns the node's API key parameter into an interceptor entry appended to the incoming
 * configuration spec, so the key travels downstream with it. Configure and execute both go through
 * createSpec, so the spec announced at configure time matches the one execute emits.
 */
package com.bratavan.nodes.stirlingpdf.v1.auth.apikey;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

@SuppressWarnings("restriction")
class ApiKeyNodeModel {

	static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {

		final var modelParameters = (ApiKeyNodeParameters) input.getParameters();

		// With no port connected the input object is null, and the Optional chain then passes a
		// null spec on instead of throwing.
		output.setOutData(
				new ConfigPortObject[] { new ConfigPortObject(createSpec(
						(ConfigPortObjectSpec) Optional.ofNullable(input.getInPortObject(0)).map(PortObject::getSpec)
								.orElse(null),
						modelParameters)) });
	}

	static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {

		final var modelParameters = (ApiKeyNodeParameters) input.getParameters();
		output.setOutSpecs(new ConfigPortObjectSpec[] { createSpec(
				(ConfigPortObjectSpec)input.getInPortSpec(0), modelParameters) });
	}

	/**
	 * Tags the entry with the identifier of ApiKeyInterceptorFactory, whose interceptor sends the
	 * stored key in the X-API-KEY request header.
	 */
	private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, final ApiKeyNodeParameters modelParameters) {
		var spec = ConfigPortObjectSpec.getOrDefault(inSpec);

		var data = new ApiKeyInterceptorFactory.ApiKeyAuthData();
		data.apiKey = modelParameters.apiKey.getPassword();
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig(ApiKeyInterceptorFactory.IDENTIFIER, data));
	}

}
