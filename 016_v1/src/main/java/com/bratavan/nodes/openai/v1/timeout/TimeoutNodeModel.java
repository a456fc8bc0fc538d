/*
 * Builds the node's output configuration from the optional upstream spec and the three timeout
 * settings. configure and execute both go through createSpec, so the spec announced at configure
 * time matches the object produced at execute time.
 */
package com.bratavan.nodes.openai.v1.timeout;

import com.bratavan.nodes.openai.v1.port.ConfigPortObject;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class TimeoutNodeModel {

    static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
            throws CanceledExecutionException, KNIMEException {
        @SuppressWarnings("unchecked")
        var modelParameters = (TimeoutNodeParameters)input.getParameters();
        // An unconnected optional port gives a null port object. That null is passed on as a null
        // spec and replaced with the default in createSpec.
        var spec = (ConfigPortObjectSpec)Optional.ofNullable(input.getInPortObject(0)).map(PortObject::getSpec).orElse(null);
        output.setOutData(new ConfigPortObject(createSpec(spec, modelParameters)));
    }

    static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        @SuppressWarnings("unchecked")
        var modelParameters = (TimeoutNodeParameters)input.getParameters();
        // The upstream spec may be null here as well. getOrDefault handles that case.
        output.setOutSpecs(createSpec((ConfigPortObjectSpec)input.getInPortSpec(0), modelParameters));
    }

    /**
     * Copies the settings into a new TimeoutData and appends it, leaving the input spec unchanged.
     * Example: an upstream spec with no interceptors and settings 60/60/60 gives the same URL with
     * one entry, timeout {60,60,60}. If two Timeouts nodes are chained, both entries run, and the
     * later one sets the limits that apply to the call.
     */
    private static ConfigPortObjectSpec createSpec(//
            final ConfigPortObjectSpec inSpec, //
            final TimeoutNodeParameters modelParameters) {
        var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        var data = new TimeoutInterceptorFactory.TimeoutData();
        data.connectTimeout = modelParameters.connectTimeout;
        data.readTimeout = modelParameters.readTimeout;
        data.writeTimeout = modelParameters.writeTimeout;
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(TimeoutInterceptorFactory.IDENTIFIER, data));
    }

}
