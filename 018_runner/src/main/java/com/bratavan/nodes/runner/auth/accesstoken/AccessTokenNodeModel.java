/*
 * Turns the node's API key setting into an interceptor entry appended to the configuration spec.
 * Both configure and execute go through createSpec, so the spec announced before execution matches
 * the one carried by the output object.
 */
package com.bratavan.nodes.runner.auth.accesstoken;

import com.bratavan.nodes.runner.port.ConfigPortObject;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class AccessTokenNodeModel {

  static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {
    final AccessTokenNodeParameters modelParameters = (AccessTokenNodeParameters) input.getParameters();
    output.setOutData(new ConfigPortObject[]{
        new ConfigPortObject(
            createSpec((ConfigPortObjectSpec) Optional.ofNullable(input.getInPortObject(0)).map(PortObject::getSpec).orElse(null), modelParameters)
        )
    });
  }

  static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {
    final AccessTokenNodeParameters modelParameters = (AccessTokenNodeParameters) input.getParameters();
    output.setOutSpecs(new ConfigPortObjectSpec[]{
        createSpec((ConfigPortObjectSpec) input.getInPortSpec(0), modelParameters)
    });
  }

  private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, AccessTokenNodeParameters modelParameters) {
    // inSpec may be null here, and getOrDefault receives it as is, so the new entry is appended to
    // whatever spec arrived from upstream.
    final ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
    AccessTokenInterceptorFactory.ApiKeyAuthData data = new AccessTokenInterceptorFactory.ApiKeyAuthData();
    data.apiKey = modelParameters.apiKey.getPassword();
    // The IDENTIFIER tag ties this entry to AccessTokenInterceptorFactory, whose data class is the
    // ApiKeyAuthData filled in just above.
    return spec.append(new ConfigPortObjectSpec.InterceptorConfig(AccessTokenInterceptorFactory.IDENTIFIER, data));
  }


}
