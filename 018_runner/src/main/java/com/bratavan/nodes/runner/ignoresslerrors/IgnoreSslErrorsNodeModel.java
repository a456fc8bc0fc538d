/*
 * Builds the node's single output configuration from the incoming spec, passed through
 * ConfigPortObjectSpec.getOrDefault, plus an interceptor entry named "ignore_ssl_errors" with no
 * value. configure and execute both go through createSpec, so the spec announced at configure time
 * matches the one carried by the object made at execute time.
 */
package com.bratavan.nodes.runner.ignoresslerrors;

import com.bratavan.nodes.runner.port.ConfigPortObject;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class IgnoreSslErrorsNodeModel {

	static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {
		// An unconnected optional port yields null here; the Optional chain turns that into a null
		// spec instead of failing on getSpec.
		final ConfigPortObject out = new ConfigPortObject(createSpec((ConfigPortObjectSpec) Optional.ofNullable(input.getInPortObject(0)).map(PortObject::getSpec).orElse(null)));
		output.setOutData(new ConfigPortObject[]{out});
	}

	static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {
		output.setOutSpecs(new ConfigPortObjectSpec[]{createSpec((ConfigPortObjectSpec) input.getInPortSpec(0))});
	}

	private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec) {
		ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
		return spec.append(new ConfigPortObjectSpec.InterceptorConfig("ignore_ssl_errors", null));
	}
}
