/*
 * Builds the node definition for the search endpoint and passes it to the framework base class.
 * Settings come from SearchNodeParameters. configure and execute go to the shared
 * HttpRequestNodeModel handlers, which take the configuration input and produce the result table
 * and the configuration passthrough.
 */
package com.bratavan.nodes.runner.operation.search;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Search" node.
 */
public final class SearchNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and shared by all instances. The keyword GET /search lets the
     * node be found by its HTTP method and path.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create()
            .name("Search")
        .icon("../../node.png")
        .shortDescription("Search for projects, users, executors, environments, files, schedules, and runs.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(
                ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
            )
            .model(model -> model
                .parametersClass(SearchNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "Search", "GET /search" });

    public SearchNodeFactory() {
        super(NODE);
    }
}
