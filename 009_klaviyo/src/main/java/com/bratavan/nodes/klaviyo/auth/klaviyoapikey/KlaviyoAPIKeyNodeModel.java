/*
 * Turns the node's API key setting into a configuration spec that carries an interceptor entry for
 * the key. configure and execute both call createSpec with the same parameters, so the spec
 * announced at configure time matches the one wrapped in the port object at execution.
 */
package com.bratavan.nodes.klaviyo.auth.klaviyoapikey;

import com.bratavan.nodes.klaviyo.port.ConfigPortObject;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

class KlaviyoAPIKeyNodeModel {

	static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {
        KlaviyoAPIKeyNodeParameters modelParameters = input.getParameters();
        output.setOutSpecs(new ConfigPortObjectSpec[] {
            createSpec(null, modelParameters)
        });
    }

	static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {
        KlaviyoAPIKeyNodeParameters modelParameters = input.getParameters();
        output.setOutData(new ConfigPortObject[] {
            new ConfigPortObject(createSpec(null, modelParameters))
        });
    }

    /**
     * Both callers pass a null inSpec, so the result is whatever getOrDefault yields for null plus
     * one appended entry.
     */
    private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, KlaviyoAPIKeyNodeParameters modelParameters) {
        ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        var data = new KlaviyoAPIKeyInterceptorFactory.ApiKeyAuthData();
        // Only the password half of the credentials is used; the user name is ignored.
        data.apiKey = modelParameters.apiKey.getPassword();
        // The entry is keyed by the interceptor factory's IDENTIFIER, which ties this data to the
        // factory that builds the Authorization header.
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(KlaviyoAPIKeyInterceptorFactory.IDENTIFIER, data));
    }
}
