/*
 * Produces the configuration output for the API key node. configure publishes a spec and execute
 * wraps a freshly built spec in a port object. Both build the spec the same way, by appending an
 * interceptor config that holds the key to a spec obtained from getOrDefault.
 */
package com.bratavan.nodes.openlegaldata.de.auth.apikey;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

class ApiKeyNodeModel {

    static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {
        ApiKeyNodeParameters modelParameters = (ApiKeyNodeParameters) input.getParameters();
        // The spec is rebuilt here instead of being carried over from configure, so it uses the
        // parameters in force at execution time.
        output.setOutData(new ConfigPortObject[] {new ConfigPortObject(createSpec(null, modelParameters))});
    }

    static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        ApiKeyNodeParameters modelParameters = (ApiKeyNodeParameters) input.getParameters();
        output.setOutSpecs(new ConfigPortObjectSpec[] {createSpec(null, modelParameters)});
    }

    private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, ApiKeyNodeParameters modelParameters) {
        ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        ApiKeyInterceptorFactory.ApiKeyAuthData data = new ApiKeyInterceptorFactory.ApiKeyAuthData();
        // Copies the plaintext key out of the Credentials. ApiKeyInterceptorFactory later reads
        // this field when it builds the header.
        data.apiKey = modelParameters.apiKey.getPassword();
        // The config carries the identifier that ApiKeyInterceptorFactory registers with its
        // superclass, together with the data object.
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(ApiKeyInterceptorFactory.IDENTIFIER, data));
    }

}
