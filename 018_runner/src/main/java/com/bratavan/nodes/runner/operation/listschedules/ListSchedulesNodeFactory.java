/*
 * Defines the List Schedules node by building one static node definition and passing it to the
 * framework through the factory constructor. The request parameters come from
 * ListSchedulesNodeParameters, and the shared configure and execute methods of
 * HttpRequestNodeModel do the node's work.
 */
package com.bratavan.nodes.runner.operation.listschedules;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ListSchedulesNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The ports are declared in
     * order: a configuration input, a result table, and a second configuration port described as a
     * passthrough of the input, so request nodes can be chained.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("List Schedules")
        .icon("../../node.png")
        .shortDescription("Get a list of schedules.")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(ListSchedulesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("ListSchedules", "GET /schedule");

    public ListSchedulesNodeFactory() {
        super(NODE);
    }
}
