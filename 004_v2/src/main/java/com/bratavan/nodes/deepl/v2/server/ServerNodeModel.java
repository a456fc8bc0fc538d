/*
 * Turns the chosen server endpoint into the node's configuration output. It produces a spec at
 * configure time and a port object wrapping an equal spec at execute time.
 */
package com.bratavan.nodes.deepl.v2.server;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.node.DefaultModel;

class ServerNodeModel {

    static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
            throws CanceledExecutionException, KNIMEException {
        final var modelSettings = (ServerNodeParameters) input.getParameters();

        output.setOutData(new ConfigPortObject[]{new ConfigPortObject(createSpec(modelSettings))});
    }

    static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        final var modelSettings = (ServerNodeParameters) input.getParameters();

        output.setOutSpecs(new ConfigPortObjectSpec[]{createSpec(modelSettings)});
    }

    /**
     * Both configure and execute call this helper, so the spec announced during configuration
     * matches the one inside the executed port object. It carries only the selected server string.
     */
    private static ConfigPortObjectSpec createSpec(final ServerNodeParameters modelSettings) {
        return new ConfigPortObjectSpec(modelSettings.server);
    }
}
