/*
 * Declares the node that sends GET /user/{id}, built once as a static DefaultNode and handed to
 * the KNIME default factory. It has the same ports as the other request nodes: configuration in, a
 * result table, and configuration out for chaining. Configure and execute go to
 * HttpRequestNodeModel, which uses GetUserNodeParameters. The keywords hold the operation id and
 * route.
 */
package com.bratavan.nodes.runner.operation.getuser;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get User" node.
 */
public final class GetUserNodeFactory extends DefaultNodeFactory {
        
    /**
     * Node instance that defines the node configuration.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get User") //
        .icon("../../node.png") //
        .shortDescription("Get a user.") //
        .fullDescription("\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(GetUserNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute)).nodeType(NodeFactory.NodeType.Other)
        .keywords("GetUser", "GET /user/{id}");

    /**
     * All instances share the static NODE definition.
     */
    public GetUserNodeFactory() {
        super(NODE);
    }
}
