/*
 * Registers the List Runs node: one static definition declares a configuration input, a result
 * table and a configuration passthrough output, takes its settings from ListRunsNodeParameters,
 * and hands configure and execute to the shared HttpRequestNodeModel methods, so the request
 * itself is built in the parameters class.
 */
package com.bratavan.nodes.runner.operation.listruns;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "List Runs" node.
 *
 */
public final class ListRunsNodeFactory
        extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance; the ports are declared
     * in this order: configuration in, then the table, then configuration out.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create() //
        .name("List Runs") //
        .icon("../../node.png") //
        .shortDescription("Get a list of runs.") //
        .fullDescription("""
					
      			""") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)

            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")

            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE)) //
        .model(model -> model //
            .parametersClass(ListRunsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("ListRuns", "GET /run");

    /**
     * Creates an new instance of {@link ListRunsNodeFactory}.
     */
    public ListRunsNodeFactory() {
        // The factory adds no state of its own beyond this shared definition.
        super(NODE);
    }

}
