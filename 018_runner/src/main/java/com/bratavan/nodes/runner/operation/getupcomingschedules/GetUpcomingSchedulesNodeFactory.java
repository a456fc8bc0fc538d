/*
 * Declares the node that sends GET /schedule/upcoming, built once as a static DefaultNode and
 * handed to the KNIME default factory. It takes configuration data in and emits a result table
 * plus a second configuration output described as a passthrough, so nodes can be chained.
 * Configure and execute both go to HttpRequestNodeModel's static methods, which work from
 * GetUpcomingSchedulesNodeParameters. The keywords carry the operation id and HTTP route, so
 * searching for either finds the node.
 */
package com.bratavan.nodes.runner.operation.getupcomingschedules;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Upcoming Schedules" node.
 */
public final class GetUpcomingSchedulesNodeFactory extends DefaultNodeFactory {
        
    /**
     * Node instance that defines the node configuration.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Upcoming Schedules") //
        .icon("../../node.png") //
        .shortDescription("Get the next scheduled runs across all accessible active schedules, sorted by next fire time.") //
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
            .parametersClass(GetUpcomingSchedulesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute)).nodeType(NodeFactory.NodeType.Other)
        .keywords("GetUpcomingSchedules", "GET /schedule/upcoming");

    /**
     * Every factory instance shares the same static NODE definition.
     */
    public GetUpcomingSchedulesNodeFactory() {
        super(NODE);
    }
}
