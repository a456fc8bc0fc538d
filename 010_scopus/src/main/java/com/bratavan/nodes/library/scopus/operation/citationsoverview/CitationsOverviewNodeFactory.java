/*
 * Declares the Citations Overview node with one description built once: a configuration input
 * port, a result table, and a configuration output that passes the input through for chaining.
 * Configuring and executing are both handed to the shared HttpRequestNodeModel methods, and the
 * dialog settings come from CitationsOverviewNodeParameters.
 */
package com.bratavan.nodes.library.scopus.operation.citationsoverview;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Citations Overview node.
 */
public final class CitationsOverviewNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the keywords let a
     * search by operation id or by the GET path find this node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Citations Overview")
            .icon("../../node.png")
            .shortDescription("Citations overview for an abstract\n")
            .fullDescription("Year-by-year citation breakdown for a Scopus abstract.\n")
            .sinceVersion(5, 12, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(CitationsOverviewNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(
                "citationsOverview",
                "GET /abstract/citation/{scopus_id}"
            );

    /**
     * Passes the shared static description to DefaultNodeFactory, so every instance describes the
     * same node.
     */
    public CitationsOverviewNodeFactory() {
        super(NODE);
    }

}
