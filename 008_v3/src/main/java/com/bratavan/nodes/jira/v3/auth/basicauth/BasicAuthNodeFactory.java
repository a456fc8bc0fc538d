/*
 * Defines the Basic Auth node, which takes a configuration port object and emits one with
 * basic-auth credentials added. Its settings come from BasicAuthNodeParameters, and its configure
 * and execute steps are delegated to BasicAuthNodeModel.
 */
package com.bratavan.nodes.jira.v3.auth.basicauth;

import com.bratavan.nodes.jira.v3.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public
class BasicAuthNodeFactory extends DefaultNodeFactory {
    /**
     * Built once as a static and passed to every factory instance; the builder only declares
     * metadata, ports and the model wiring.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Basic Auth") //
            .icon("../../node.png") //
            .shortDescription("HTTP Auth (basic)") //
            .fullDescription("""
                    You can access this resource via basic auth.
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputPort(
                            "Configuration Output",
                            "Configuration data.",
                            ConfigPortObject.TYPE
                    ) //
            ) //
            .model(model -> model //
                    .parametersClass(BasicAuthNodeParameters.class) //
                    .configure(BasicAuthNodeModel::configure) //
                    .execute(BasicAuthNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Source);

    public BasicAuthNodeFactory() {
        super(NODE);
    }
}
