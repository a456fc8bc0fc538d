/*
 * Declares the List Users node, which has one configuration input, a result table and a
 * configuration output. Its dialog settings come from ListUsersNodeParameters, and both configure
 * and execute are handed to the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.runner.operation.listusers;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings("restriction")
public final class ListUsersNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance through the
     * constructor. The ports are declared in order: the configuration input, then the result
     * table, then the passthrough configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Users")
        .icon("../../node.png")
        .shortDescription("Get a list of users.")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input",
                "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(ListUsersNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeType.Other)
        .keywords("ListUsers", "GET /user");

    public ListUsersNodeFactory() {
        super(NODE);
    }

}
