/*
 * Turns the node's username and password settings into an interceptor entry appended to the
 * incoming configuration spec. configure and execute both build that result through createSpec, so
 * the spec announced at configure time matches the one carried by the port object produced at
 * execute time.
 */
package com.bratavan.nodes.jira.v3.auth.basicauth;

import com.bratavan.nodes.jira.v3.port.ConfigPortObject;
import com.bratavan.nodes.jira.v3.port.ConfigPortObjectSpec;

import java.util.Optional;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class BasicAuthNodeModel {
    static void execute(
            final DefaultModel.ExecuteInput input,
            final DefaultModel.ExecuteOutput output
    ) throws CanceledExecutionException, KNIMEException {
        final BasicAuthNodeParameters modelParameters = input.getParameters();
        // When there is no input port object, the Optional chain yields a null spec instead of
        // throwing, and getOrDefault receives that null.
        var inSpec = (ConfigPortObjectSpec) Optional.ofNullable(input.getInPortObject(0))
                .map(PortObject::getSpec)
                .orElse(null);
        // The output port object wraps only the newly built spec; nothing else from the input
        // object is carried over.
        output.setOutData(new ConfigPortObject[]{
                new ConfigPortObject(createSpec(inSpec, modelParameters))
        });
    }

    static void configure(
            final DefaultModel.ConfigureInput input,
            final DefaultModel.ConfigureOutput output
    ) {
        final BasicAuthNodeParameters modelParameters = input.getParameters();
        // The cast relies on the input port being declared as ConfigPortObject.TYPE in
        // BasicAuthNodeFactory.
        output.setOutSpecs(new ConfigPortObjectSpec[]{createSpec(
                (ConfigPortObjectSpec) input.getInPortSpec(0),
                modelParameters
        )});
    }

    private static ConfigPortObjectSpec createSpec(
            final ConfigPortObjectSpec inSpec,
            BasicAuthNodeParameters modelParameters
    ) {
        var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        var data = new BasicAuthInterceptorFactory.HttpAuthData();
        data.username = modelParameters.username;
        // Only the password string is taken from Credentials; the username comes from the separate
        // text field, and the Credentials username is ignored.
        data.password = modelParameters.password.getPassword();
        // The auth entry is added under BasicAuthInterceptorFactory.IDENTIFIER, which links the
        // stored data back to the factory that turns it into an interceptor.
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(
                BasicAuthInterceptorFactory.IDENTIFIER,
                data
        ));
    }
}
