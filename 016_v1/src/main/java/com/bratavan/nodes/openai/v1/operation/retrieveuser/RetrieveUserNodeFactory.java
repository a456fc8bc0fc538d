/*
 * Defines a node that sends a GET request for one user. It reads configuration on its input port
 * and outputs a result table plus an unchanged copy of that configuration for chaining. Dialog
 * settings come from RetrieveUserNodeParameters, and both configure and execute are handed to
 * HttpRequestNodeModel.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveuser;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class RetrieveUserNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The {user_id}
     * placeholder in the path carries the same name the parameters class returns from
     * getPathParams, so keep the two in step.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Retrieve User")
        .icon("../../node.png")
        .shortDescription("Retrieve user")
        .fullDescription("Retrieves a user by their identifier.\n")
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(RetrieveUserNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/users/{user_id}")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("retrieve-user", "GET /organization/users/{user_id}");

    public RetrieveUserNodeFactory() {
        super(NODE);
    }

}
