/*
 * Declares the Update Stats node, a client for the POST /run/{id}/stats route, which its
 * description says the executor calls to send run statistics. Its static definition takes a
 * configuration port object in and returns a result table plus that same configuration object as a
 * passthrough for chaining. Settings come from UpdateStatsNodeParameters, while configure and
 * execute are delegated to the shared HttpRequestNodeModel methods, so the factory itself holds
 * only metadata and wiring.
 */
package com.bratavan.nodes.runner.operation.updatestats;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * The NodeFactory for UpdateStats.
 */
public final class UpdateStatsNodeFactory extends DefaultNodeFactory {

    /**
     * The node definition.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Update Stats")
        .icon("../../node.png")
        .shortDescription("Add statistics about a run.")
        .fullDescription("This function is called by the executor to send statistics about the run.\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input",
                "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; " +
                "it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UpdateStatsNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("UpdateStats", "POST /run/{id}/stats");

    /**
     * Default constructor.
     */
    public UpdateStatsNodeFactory() {
        // Supplies the shared static definition to DefaultNodeFactory; every instance wraps the
        // same NODE, built once at class initialisation.
        super(NODE);
    }
}
