/*
 * Turns the Server node's parameters into a ConfigPortObjectSpec holding the resolved server URL.
 * Configure emits that spec, and execute wraps an identically built spec in a ConfigPortObject, so
 * both stages agree.
 */
package com.bratavan.nodes.stirlingpdf.v1.server;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

@SuppressWarnings("restriction")
class ServerNodeModel {

    static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output)
            throws CanceledExecutionException,
                   KNIMEException {

        final var modelParameters = (ServerNodeParameters) input.getParameters();

        output.setOutData(new ConfigPortObject[] {
            new ConfigPortObject(
                    createConfigPortObjectSpec(modelParameters)
            )
        });

    }

    static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {

        final var modelParameters = (ServerNodeParameters) input.getParameters();

        output.setOutSpecs(new ConfigPortObjectSpec[] {
            createConfigPortObjectSpec(modelParameters)
        });

    }

    /**
     * Fills the chosen template by replacing every {serverURL} occurrence with the Server URL
     * field. For example, template {serverURL} with Server URL set to a base address yields
     * exactly that address.
     */
    private static ConfigPortObjectSpec createConfigPortObjectSpec(ServerNodeParameters modelParameters) {

        var url = modelParameters.server;
        // String.replace throws NullPointerException if serverURL is null. validate rejects null
        // or empty values whenever the template holds the placeholder.
        url = url.replace("{serverURL}", modelParameters.serverURL);

        return new ConfigPortObjectSpec(url);
    }

}
