/*
 * Turns the Server node's parameters into a configuration spec. configure publishes the spec as
 * the output spec, and execute wraps a spec built the same way in a port object, so both phases
 * produce the same URL.
 */
package com.bratavan.nodes.runner.server;

import com.bratavan.nodes.runner.port.ConfigPortObject;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

@SuppressWarnings("restriction")
class ServerNodeModel {

    static void execute(final DefaultModel.ExecuteInput input,
                        final DefaultModel.ExecuteOutput output)
            throws CanceledExecutionException, KNIMEException {

        final ServerNodeParameters modelParameters = (ServerNodeParameters) input.getParameters();

        final ConfigPortObject configPortObject = new ConfigPortObject(createConfigPortObjectSpec(modelParameters));
        output.setOutData(configPortObject);
    }

    static void configure(final DefaultModel.ConfigureInput input,
                          final DefaultModel.ConfigureOutput output) {
        final ServerNodeParameters modelParameters = (ServerNodeParameters) input.getParameters();
        output.setOutSpecs(createConfigPortObjectSpec(modelParameters));
    }

    private static ConfigPortObjectSpec createConfigPortObjectSpec(final ServerNodeParameters modelParameters) {
        String url = modelParameters.server;
        url = url.replace("{url}", modelParameters.url);
        return new ConfigPortObjectSpec(url);
    }
}
