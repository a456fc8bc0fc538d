/*
 * Appends a timeout interceptor entry to the configuration coming in on the optional input and
 * emits the result on the output port. When nothing is connected, the entry is added to whatever
 * ConfigPortObjectSpec.getOrDefault returns for a null spec.
 */
package com.bratavan.nodes.deepl.v2.timeout;

import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class TimeoutNodeModel {

    static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
            throws CanceledExecutionException, KNIMEException {
        final var modelSettings = (TimeoutNodeParameters) input.getParameters();
        // An unconnected optional port yields null here. Optional turns that into a null spec
        // instead of calling getSpec on null.
        final var spec = Optional.ofNullable(input.getInPortObject(0)).map(PortObject::getSpec).orElse(null);

        output.setOutData(new ConfigPortObject[]{new ConfigPortObject(createSpec((ConfigPortObjectSpec) spec, modelSettings))});
    }

    static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        final var modelSettings = (TimeoutNodeParameters) input.getParameters();

        output.setOutSpecs(new ConfigPortObjectSpec[]{createSpec((ConfigPortObjectSpec) input.getInPortSpec(0), modelSettings)});
    }

    /**
     * Shared by configure and execute, so the same input and settings produce the same spec at
     * both stages.
     */
    private static ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec, final TimeoutNodeParameters modelSettings) {
        final var spec = ConfigPortObjectSpec.getOrDefault(inSpec);

        // A fresh TimeoutData is built on each call and copies the int settings. Later edits to
        // the settings therefore do not alter entries that were already appended.
        TimeoutInterceptorFactory.TimeoutData data = new TimeoutInterceptorFactory.TimeoutData();
        data.connectTimeout = modelSettings.connectTimeout;
        data.readTimeout = modelSettings.readTimeout;
        data.writeTimeout = modelSettings.writeTimeout;

        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(TimeoutInterceptorFactory.IDENTIFIER, data));
    }
}
