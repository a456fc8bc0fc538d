/*
 * Defines a KNIME node that sends a GET request to /api/cases/stats/by_source/ and turns the
 * response into a table. The single static NODE definition has one configuration input port, a
 * result table and a configuration passthrough port. It takes its dialog settings from
 * CasesStatsBySourceNodeParameters and hands both configure and execute to HttpRequestNodeModel.
 * Each factory instance passes that shared definition to DefaultNodeFactory.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbysource;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CasesStatsBySourceNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The keywords repeat
     * the operation id and the HTTP route given in the parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Cases Stats by Source")
            .icon("../../node.png")
            .shortDescription("")
            .fullDescription("""
                    Case counts grouped by source. Each source includes its own \
                    total and date-bucketed time series. Restricted to staff users.
                    """)
            .sinceVersion(5, 9, 0)
            .ports(
                ports -> ports
                    .addInputPort("Configuration Input",
                        "Configuration data.",
                        ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                        "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                        """
                        Configuration data (this is the same as the input port; it \
                        is provided as passthrough for sequentially chaining nodes \
                        to declutter your workflow connections).""",
                        ConfigPortObject.TYPE)
            )
            .model(
                model -> model
                    .parametersClass(CasesStatsBySourceNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(
                "api_cases_stats_by_source",
                "GET /api/cases/stats/by_source/"
            );

    /**
     * Adds no state of its own, so every instance describes the identical node.
     */
    public CasesStatsBySourceNodeFactory() {
        super(NODE);
    }
}
