/*
 * Adds one timeout interceptor entry to the incoming configuration spec, or to whatever
 * getOrDefault yields when no spec arrives. Configure and execute both go through createSpec, so
 * the spec announced during configuration is built the same way as the one carried by the output
 * port object.
 */
package com.bratavan.nodes.stirlingpdf.v1.timeout;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.node.DefaultModel;

@SuppressWarnings("restriction")
class TimeoutNodeModel {

    static void execute(DefaultModel.ExecuteInput input, DefaultModel.ExecuteOutput output)
            throws CanceledExecutionException,
                   KNIMEException {

        final var modelParameters = (TimeoutNodeParameters) input.getParameters();

        // The optional port's object may be null, so the spec falls back to null instead of
        // throwing. The cast below accepts null.
        PortObjectSpec spec = Optional.ofNullable(input.getInPortObject(0))
                .map(PortObject::getSpec)
                .orElse(null);

        output.setOutData(new ConfigPortObject[] {
            new ConfigPortObject(
                    createSpec((ConfigPortObjectSpec) spec, modelParameters)
            )
        });

    }

    static void configure(DefaultModel.ConfigureInput input, DefaultModel.ConfigureOutput output) {

        final var modelParameters = (TimeoutNodeParameters) input.getParameters();

        output.setOutSpecs(new ConfigPortObjectSpec[] {
            createSpec((ConfigPortObjectSpec) input.getInPortSpec(0), modelParameters)
        });

    }

    /**
     * Copies the three timeouts into a fresh TimeoutData and appends it under
     * TimeoutInterceptorFactory's identifier. For example, the defaults give connect=10, read=10
     * and write=10 seconds.
     */
    private static ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec, TimeoutNodeParameters modelParameters) {

        ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        var data = new TimeoutInterceptorFactory.TimeoutData();
        data.connectTimeout = modelParameters.connectTimeout;
        data.readTimeout = modelParameters.readTimeout;
        data.writeTimeout = modelParameters.writeTimeout;

        return spec.append(
                new ConfigPortObjectSpec.InterceptorConfig(
                        TimeoutInterceptorFactory.IDENTIFIER,
                        data
                )
        );
    }

}
