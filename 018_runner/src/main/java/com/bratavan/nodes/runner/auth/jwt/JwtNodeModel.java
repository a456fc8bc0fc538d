/*
 * Converts the node's bearer token setting into an interceptor entry appended to the configuration
 * spec. configure and execute share createSpec, so the announced spec and the executed output
 * agree.
 */
package com.bratavan.nodes.runner.auth.jwt;

import com.bratavan.nodes.runner.port.ConfigPortObject;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class JwtNodeModel {

  static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {
    final JwtNodeParameters modelParameters = (JwtNodeParameters) input.getParameters();
    output.setOutData(new ConfigPortObject[]{
        new ConfigPortObject(
            createSpec((ConfigPortObjectSpec) Optional.ofNullable(input.getInPortObject(0)).map(PortObject::getSpec).orElse(null), modelParameters)
        )
    });
  }

  static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {
    final JwtNodeParameters modelParameters = (JwtNodeParameters) input.getParameters();
    output.setOutSpecs(new ConfigPortObjectSpec[]{
        createSpec((ConfigPortObjectSpec) input.getInPortSpec(0), modelParameters)
    });
  }

  private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, JwtNodeParameters modelParameters) {
    // getOrDefault receives the possibly null input spec, and the JWT entry is appended to
    // whatever it returns.
    final ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
    JwtInterceptorFactory.HttpAuthData data = new JwtInterceptorFactory.HttpAuthData();
    data.bearer = modelParameters.bearer.getPassword();
    // JwtInterceptorFactory.IDENTIFIER marks the entry so it is matched with the factory whose
    // data class is HttpAuthData.
    return spec.append(new ConfigPortObjectSpec.InterceptorConfig(JwtInterceptorFactory.IDENTIFIER, data));
  }


}
