/*
 * Declares the "Get Me" node to the KNIME node framework. A single static definition fixes its
 * name, ports and search keywords, and hands configure and execute to the shared
 * HttpRequestNodeModel handlers, which work from a GetMeNodeParameters instance.
 */
package com.bratavan.nodes.runner.operation.getme;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Me" request node.
 */
public final class GetMeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Port order matters:
     * one configuration input, then the result table, then a configuration output carrying the
     * same port type as the input.
     */
    private static final DefaultNode NODE =
      DefaultNode.create()
                 .name("Get Me")
                 .icon("../../node.png")
                 .shortDescription("Get information about the current user.")
                 .fullDescription("\n")
                 .sinceVersion(5, 9, 0)
                  .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                  )
                 .model(m -> m
                    .parametersClass(GetMeNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
                 )
                 .nodeType(NodeFactory.NodeType.Other)
                 .keywords("GetMe", "GET /user/me");

    public GetMeNodeFactory() {
        super(NODE);
    }
}
