/*
 * Registers the read-only GET /api/states/{id}/ operation as a node whose model hands configure
 * and execute to the shared HTTP request model, with the request details supplied by
 * StatesReadNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.statesread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node for the request GET /api/states/{id}/
 */
public final class StatesReadNodeFactory extends DefaultNodeFactory {

    /**
     * Built once as a static so every factory instance passes the same definition to the
     * superclass. The ports are one configuration input, one result table, and a configuration
     * output that passes the input through so nodes can be chained one after another.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("States Read")
        .icon("../../node.png")
        .shortDescription("States / federal states (read-only).")
        .fullDescription("Filter by <tt>country_id</tt>.\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        )
        .model(model -> model.parametersClass(StatesReadNodeParameters.class)
                             .configure(HttpRequestNodeModel::configure)
                             .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_states_read", "GET /api/states/{id}/");

    /**
     * Hands the shared static definition to DefaultNodeFactory, so an instance holds no state of
     * its own.
     */
    public StatesReadNodeFactory() {
        super(NODE);
    }
}
