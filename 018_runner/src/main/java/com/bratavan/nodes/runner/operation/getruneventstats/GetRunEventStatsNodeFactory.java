/*
 * Describes a node that sends GET /stats/runs: its name, texts, ports and search keywords.
 * Configure and execute are handed to HttpRequestNodeModel, which reads the request details from
 * GetRunEventStatsNodeParameters. The configuration input is passed through unchanged on a second
 * output so request nodes can be chained.
 */
package com.bratavan.nodes.runner.operation.getruneventstats;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Run Event Stats" request node.
 */
public final class GetRunEventStatsNodeFactory extends DefaultNodeFactory {
	
    /**
     * Built once when the class loads and shared by all factory instances. The parameters class
     * named here supplies the method, path, query parameters and chosen response mapper.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Run Event Stats") //
            .icon("../../node.png") //
            .shortDescription(
    			"Get run statistics for a date range, optionally scoped to a single project."
			) //
            .fullDescription(
    			"""

    			"""
			) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                .addInputPort("Configuration Input", 
                    "Configuration data.", 
                    ConfigPortObject.TYPE) //
                .addOutputTable("Result", 
                    "Result of the request depending on the selected <b>Result Format</b>.") //
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough "
	                    + "for sequentially chaining nodes to declutter your workflow connections).",
	                ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(GetRunEventStatsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("GetRunEventStats", "GET /stats/runs");

    /**
     * Hands the prebuilt description to DefaultNodeFactory; the factory keeps no state of its own.
     */
    public GetRunEventStatsNodeFactory() {
        super(NODE);
    }
}
