/*
 * Declares the List Runs node with the same ports as List Project Users: a configuration port
 * comes in, and a result table plus the same configuration go out. ListRunsNodeParameters is wired
 * to HttpRequestNodeModel for a GET on a thread's runs.
 */
package com.bratavan.nodes.openai.v1.operation.listruns;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListRunsNodeFactory extends DefaultNodeFactory {

    /**
     * Static definition shared by all instances. The {thread_id} placeholder matches the Param
     * name from ListRunsNodeParameters.getPathParams, so the two must change together.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("List Runs")
        .icon("../../node.png")
        .shortDescription("List runs")
        .fullDescription("""
            Returns a list of runs belonging to a thread.
            """)
        .ports(p -> p
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(b -> b
            .parametersClass(ListRunsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute(
                        "GET",
                        "/threads/{thread_id}/runs"
                )
            )
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("listRuns", "GET /threads/{thread_id}/runs");


    /**
     * Passes the shared definition to DefaultNodeFactory; there is no per-instance state.
     */
    public ListRunsNodeFactory() {
        super(NODE);
    }
}
