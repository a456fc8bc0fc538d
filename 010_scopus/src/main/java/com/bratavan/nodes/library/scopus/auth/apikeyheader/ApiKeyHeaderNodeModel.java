/*
 * Builds the node's output. configure and execute produce the same spec from the current
 * parameters, and execute wraps it in a ConfigPortObject, so the spec known at configure time
 * matches the executed output.
 */
package com.bratavan.nodes.library.scopus.auth.apikeyheader;

import com.bratavan.nodes.library.scopus.port.ConfigPortObject;
import com.bratavan.nodes.library.scopus.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

class ApiKeyHeaderNodeModel {

  static void execute(final DefaultModel.ExecuteInput input, //
      final DefaultModel.ExecuteOutput output) //
      throws CanceledExecutionException, KNIMEException {
    ApiKeyHeaderNodeParameters modelParameters = input.getParameters();
    output.setOutData(new ConfigPortObject[] { //
        new ConfigPortObject(createSpec(null, modelParameters)) });
  }

  static void configure(final DefaultModel.ConfigureInput input, //
      final DefaultModel.ConfigureOutput output) {
    ApiKeyHeaderNodeParameters modelParameters = input.getParameters();
    output.setOutSpecs(new ConfigPortObjectSpec[] { //
        createSpec(null, modelParameters) });
  }

  /**
   * inSpec is always null here because the node has no input. getOrDefault supplies the starting
   * spec, and one InterceptorConfig carrying the key under IDENTIFIER is appended to it.
   */
  private static ConfigPortObjectSpec createSpec( //
      final ConfigPortObjectSpec inSpec, //
      final ApiKeyHeaderNodeParameters modelParameters) //
  {
    var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
    var data = new ApiKeyHeaderInterceptorFactory.ApiKeyAuthData();
    // Only the password field holds the key; the user name of the credentials is ignored.
    data.apiKey = modelParameters.apiKey.getPassword();
    return spec.append( //
        new ConfigPortObjectSpec.InterceptorConfig(ApiKeyHeaderInterceptorFactory.IDENTIFIER, data));
  }
}
