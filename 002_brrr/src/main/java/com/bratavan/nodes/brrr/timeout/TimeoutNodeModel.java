/*
 * Appends a timeout interceptor entry to the incoming configuration. It does this at configure
 * time on specs and at execute time on port objects, and both phases go through createSpec so they
 * yield the same spec.
 */
package com.bratavan.nodes.brrr.timeout;

import com.bratavan.nodes.brrr.port.ConfigPortObject;
import com.bratavan.nodes.brrr.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class TimeoutNodeModel {

    static void execute(final DefaultModel.ExecuteInput input, final DefaultModel.ExecuteOutput output)
        throws CanceledExecutionException, KNIMEException {
        final var modelParameters = (TimeoutNodeParameters)input.getParameters();
        // The input port is optional, so the port object may be null. Optional maps it to its spec
        // or to null, and ConfigPortObjectSpec.getOrDefault handles the null case.
        final var spec = Optional.ofNullable(input.getInPortObject(0));
        output.setOutData(new ConfigPortObject[]{new ConfigPortObject(
            createSpec((ConfigPortObjectSpec)spec.map(PortObject::getSpec).orElse(null), modelParameters))});
    }

    static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        final var modelParameters = (TimeoutNodeParameters)input.getParameters();
        // getInPortSpec(0) is null when nothing is connected, and the cast passes that null on
        // unchanged.
        output.setOutSpecs(new ConfigPortObjectSpec[]{createSpec((ConfigPortObjectSpec)input.getInPortSpec(0),
            modelParameters)});
    }

    private static ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec,
        final TimeoutNodeParameters modelParameters) {
        final var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        // Copies the three ints into a new TimeoutData, so the spec entry does not refer to the
        // parameters object.
        final var data = new TimeoutInterceptorFactory.TimeoutData();
        data.connectTimeout = modelParameters.connectTimeout;
        data.readTimeout = modelParameters.readTimeout;
        data.writeTimeout = modelParameters.writeTimeout;
        // The returned value is the result of append, tagged with the identifier
        // TimeoutInterceptorFactory uses.
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(TimeoutInterceptorFactory.IDENTIFIER, data));
    }

}
